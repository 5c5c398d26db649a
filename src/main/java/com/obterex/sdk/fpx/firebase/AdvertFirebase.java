/*
 * Sends the SDK's tracking events to Firebase Analytics through a configurable event-id mapping,
 * and keeps Firebase consent in step with privacy events. One instance is created when the class
 * loads, and it registers itself with FPXEventHandler at that point. attachBaseContext fills
 * eventMap from the "extr" object of the JSON config. onCreate stores the context, and init grants
 * consent and fetches the app instance id. track relies on both eventMap and mContext. A later
 * "privacy" event replaces the consent that init set.
 */
package com.obterex.sdk.fpx.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.DLog;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.advert.firebase.Version;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * firebase打点的全部方法
 */
public class AdvertFirebase extends AdvertTemplate implements FunEventHandler.FunEventListener {
    /**
     * Eager singleton, so the version print and the event registration in the constructor happen
     * once, when the class is first used.
     */
    private static final AdvertFirebase sInstance = new AdvertFirebase();

    public static AdvertFirebase getInstance() {
        return sInstance;
    }

    // 从配置的 extr 中读取的事件映射
    private Map<String,String> eventMap = new HashMap<>();
    /**
     * Set only in onCreate, and then passed to FirebaseAnalytics.getInstance by init,
     * initAppInstanceId and track, so those calls depend on onCreate having run first.
     */
    private Context mContext;   // context

    private AdvertFirebase() {
        Version.print();

        // Registering in the constructor lets onFunEventReceive get privacy events even before
        // attachBaseContext or onCreate run.
        FPXEventHandler.register(this);
    }

    @Override
    public String getAdvertName() {
        return "firebase-advert";
    }

    @Override
    public String getAdvertVersion() {
        return Version.sdkVersion();
    }

    /**
     * On an empty config the method returns early, leaving eventMap as its initial empty map and
     * without the in_app_purchase_new entry. Otherwise the mapping built from "extr" replaces
     * eventMap. A parse exception keeps the current map. After that, in_app_purchase_new is mapped
     * to itself so it passes through under its own name.
     */
    @Override
    public void attachBaseContext(Context context, String config) {
        // 解析mapping
        if (TextUtils.isEmpty(config)) {
            FunLog.e("AdvertFirebase.attachBaseContext: \u914d\u7f6e\u53c2\u6570\u83b7\u53d6\u5931\u8d25! config is empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONObject extr = jsonObject.optJSONObject("extr");
            if (extr != null) {
                eventMap = AdvertWrapperInternal.getInstance().getMapping(extr);
            }
        } catch (Exception ex) {
            FunLog.e("AdvertFirebase.attachBaseContext: \u914d\u7f6e\u53c2\u6570\u83b7\u53d6\u5931\u8d25", ex);
        }
        // A null mapping result is replaced with an empty map, so the put below and the lookups in
        // track never work on null.
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }

        // 自定义增加的参数
        eventMap.put("in_app_purchase_new", "in_app_purchase_new");
    }

    /**
     * The returned instance is discarded; the call only creates Firebase Analytics early, against
     * the context saved above.
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mContext = context;
        FunLog.d("AdvertFirebase.onCreate");

        // 初始化 FirebaseAnalytics
        FirebaseAnalytics.getInstance(context);
    }

    /**
     * All four consent types are granted here without checking any privacy choice; a later
     * "privacy" event can replace them with DENIED.
     */
    @Override
    public void init() {
        super.init();
        FunLog.d("AdvertFirebase.init");

        // isAgree == true
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        FirebaseAnalytics.getInstance(mContext).setConsent(consentSettings);

        initAppInstanceId();
    }

    /**
     * This runs asynchronously. The id reaches FunDevice only when the task succeeds; on failure
     * nothing is stored and there is no retry.
     */
    private void initAppInstanceId(){
        FirebaseAnalytics.getInstance(mContext).getAppInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        FunDevice.setAppInstanceId(task.getResult());
                    }
                });
    }

    /**
     * The do/while(true) is a breakable block. Only an unmapped id breaks out, reaching the
     * warning after the loop; every other path returns inside. For example, with eventMap
     * {"purchase":"in_app_purchase"}, track("purchase", {"amount":3, "currency":"USD", "x":null})
     * logs in_app_purchase with amount as long 3 and currency as a string, and omits x. arrayParam
     * must not be null, since the loop iterates it.
     */
    @Override
    public void track(String eventId, Map<String ,Object> arrayParam) {
        // 判断mapping存在
        do {
            if (eventMap == null || !eventMap.containsKey(eventId)) {
                break;  // 跳出, 记录未找到event_id
            }

            // 添加参数
            Bundle bundle = new Bundle();
            String event = eventMap.get(eventId) ;
            // A key mapped to an empty name is treated as unsendable: it gives a warning of its
            // own and nothing is logged to Firebase.
            if (TextUtils.isEmpty(event)) {
                DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                        .msgAppend("sdk-tracking: advert(Firebase), not found\u3010event_name\u3011in mapping")
                        .addArg("params", arrayParam).logWarn();
                return; // 因为无法替换
            }

            // 处理参数结构
            for (Map.Entry<String, Object> entry : arrayParam.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                // Null values are skipped, so the key is absent from the bundle rather than sent
                // empty.
                if (obj == null) {
                    continue;
                }

                // Integer is widened to long and Float to double, so Firebase receives only long,
                // double or string values. Every other type, Boolean included, is sent as its
                // toString.
                if (obj instanceof Integer) {
                    bundle.putLong(key, Long.valueOf((Integer) obj));
                } else if (obj instanceof Long) {
                    bundle.putLong(key, (Long) obj);
                } else if (obj instanceof Double) {
                    bundle.putDouble(key, (Double) obj);
                } else if (obj instanceof Float) {
                    bundle.putDouble(key, Double.valueOf((Float) obj));
                } else { // String
                    bundle.putString(key, obj.toString());
                }
            }

            // 上报Firebase
            DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                    .msgAppend("sdk-tracking: advert(Firebase) log")
                    .addArg("eventName", event).addArg("params", arrayParam).logDebug();
            FirebaseAnalytics.getInstance(mContext).logEvent(event, bundle);
            DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                    .msgAppend("sdk-tracking: advert(Firebase) log finish, eventName: ").msgAppend(event).logDebug();
            return;
        } while (true);
        DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                .msgAppend("sdk-tracking: advert(Firebase) log, not found\u3010event_id\u3011in mapping")
                .addArg("params", arrayParam).logWarn();
    }

    @Override
    public List<PermissionInfo> providerPermission() {
        // This adapter contributes no permission requests.
        return Collections.emptyList();
    }

    // 接受隐私协议的事件
    @Override
    public void onFunEventReceive(FunEventHandler.FunEvent event) {
        // Only events tagged "privacy" matter here; any other tag is ignored.
        if (!"privacy".equals(event.tag())) {
            return;
        }

        // 是否同意
        boolean isAgree = (Boolean) event.getVal("isAgree");
        DLog.logger().module("fpxAds").clazz(this).func("onFunEventReceive.Privacy.PARAM_IS_AGREE", 1)
                .msgAppend("sdk-tracking: advert(Firebase) setConsent").addArg("isAgree", isAgree).logDebug();
        // The event must carry "isAgree" as a Boolean, because the unboxing above throws on null.
        // One status is applied to all four consent types.
        FirebaseAnalytics.ConsentStatus consentStatus = isAgree
                ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);
        // The app context from FunSdk is used instead of mContext, so consent can be updated even
        // if onCreate has not run yet.
        FirebaseAnalytics.getInstance(FunSdk.getAppContext()).setConsent(consentSettings);

        DLog.logger().module("fpxAds").clazz(this).func("onFunEventReceive.Privacy.PARAM_IS_AGREE", 1)
                .msgAppend("sdk-tracking: advert(Firebase) setConsent finish").addArg("isAgree", isAgree).logDebug();
    }
}
