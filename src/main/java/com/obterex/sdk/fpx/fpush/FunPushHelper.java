/*
 * Connects the FPPush library to the SDK's push template. attachBaseContext reads the sound name
 * and the permission flag from the config. init copies server, language and credential settings
 * into the static FcmPushConfig, calls FPPush.init, and installs the notification listener.
 * attachBaseContext must run before init, because init writes into the Config object that
 * attachBaseContext creates. Each request method reads its arguments from a map, calls FPPush, and
 * mostly reports the outcome through PushCallback, with code 1 meaning success. The device token
 * is cached after the first non-empty value.
 */
package com.obterex.sdk.fpx.fpush;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.push.PushCallback;
import com.obterex.sdk.fpx.push.PushTemplate;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.FPPush;
import com.obterex.sdk.push.bi.BIManager;
import com.obterex.sdk.push.data.FPNotificationCallbackData;
import com.obterex.sdk.push.listener.PushNotificationListener;
import com.obterex.sdk.push.utils.FPPushHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FunPushHelper extends PushTemplate {
    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still produce a
     * single instance.
     */
    private static FunPushHelper sInstance;
    private Config config;
    /**
     * When true, init skips FPPushHelper.requestPermission and leaves the notification permission
     * request to the game.
     */
    private boolean gameRequestPermission = false;
    /**
     * Holds the first non-empty token from the library's listener. It stays null until then, so
     * requestDeviceToken installs a listener on each call until a token arrives.
     */
    private String token;
    /**
     * Comes from "extr" in the config, defaults to empty, and reaches the library through
     * FcmPushConfig.mSoundName.
     */
    private String fpush_sound_name = "";

    static {
        // The static block logs the module name, version and build hash once, when the class
        // loads.
        FunLog.logVersion("fpx.push.push-obterex", "25.9.0",
                "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }

    public static synchronized FunPushHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FunPushHelper();
        }
        return sInstance;
    }

    @Override
    public String getName() {
        return "obteRex-Push";
    }

    @Override
    public String getVersion() {
        return "25.9.0";
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.d("[FunPushHelper|attachBaseContext] {0}", config);
        // Config is replaced before parsing, so init finds a non-null object even if parsing
        // fails. An error leaves any value not yet read at its previous value, which is empty or
        // false on a first call.
        this.config = new Config();
        try {
            JSONObject configJson = FunJson.toJObject(config);
            JSONObject extr = FunJson.optJObject(configJson, "extr");
            fpush_sound_name = FunJson.optString(extr, "fpush_sound_name", "");
            gameRequestPermission = FunJson.optBool(extr, "gameRequestPermission");
        } catch (Throwable e) {
            FunLog.e("[FunPushHelper|attachBaseContext] err", e);
        }
    }

    @Override
    public void init() {
        super.init();
        // The push server URL is resolved at init time from the "push" HTTP domain, not at attach
        // time.
        config.serverUrl = ConfigTools.INSTANCE.getHttpDomainUrl("push");
        FunLog.d("[FunPushHelper|init]");

        // Consent is granted only when an activity is available; without one, this step is skipped
        // silently.
        if (FunSdk.getActivity() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FunSdk.getActivity());
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings =
                    new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            firebaseAnalytics.setConsent(consentSettings);
        }

        // FcmPushConfig is static state shared with the push library; all of its fields are filled
        // here, ahead of FPPush.init.
        FcmPushConfig.serverUrl = config.serverUrl;
        FcmPushConfig.lang = FunLanguageUtils.getLocaleLang();
        FcmPushConfig.appId = ConfigTools.INSTANCE.getFpxConfigByKey("app_id").toString();
        FcmPushConfig.mApiIV = FunRequestHelper.getInstance().getApiIv();
        FcmPushConfig.mAppSecret = ConfigTools.INSTANCE.getFpxConfigByKey("app_secret").toString();
        FcmPushConfig.mApiKey = FunRequestHelper.getInstance().getApiKey();
        FcmPushConfig.mSoundName = fpush_sound_name;

        FunLog.d("[FunPushHelper|fpush_sound_name] data:{0}", fpush_sound_name);

        FPPush.init();

        // Later locale changes are forwarded to the push library under the "push-obterex" key.
        FunLanguageUtils.registerCallback("push-obterex", (from, newValue) -> {
            FPPush.updateLang(newValue);
        });

        // Both callbacks wrap the payload as {"custom_data": data, "fpush_from": "remote" or
        // "local"} and report code 1. Null or empty data is only logged.
        FPPush.setNotificationListener(new PushNotificationListener() {
            @Override
            public void onNotificationReceiver(FPNotificationCallbackData data) {
                if (data != null && !data.dataIsEmpty()) {
                    FunLog.e("[FunPushHelper|onNotificationReceiver] data:{0}", data.getData());
                    JSONObject notificationJson = new JSONObject();
                    FunJson.put(notificationJson, "custom_data", data.getData());
                    FunJson.put(notificationJson, "fpush_from", data.isRemote() ? "remote" : "local");
                    PushCallback.getInstance().onMessageCallback(1, "success", notificationJson);
                } else {
                    FunLog.e("[FunPushHelper|onNotificationReceiver] data: null");
                }
            }

            @Override
            public void onClickNotification(FPNotificationCallbackData data) {
                if (data != null && !data.dataIsEmpty()) {
                    FunLog.e("[FunPushHelper|onClickNotification] data:" + data.getData());
                    JSONObject notificationJson = new JSONObject();
                    FunJson.put(notificationJson, "custom_data", data.getData());
                    FunJson.put(notificationJson, "fpush_from", data.isRemote() ? "remote" : "local");
                    PushCallback.getInstance().onMessageClickedCallback(1, "success", notificationJson);

                    // The click is reported to BIManager with the notification title on the UI
                    // thread, one second (1000 ms) after the click callback.
                    ThreadUtil.runOnUI(() ->  BIManager.getInstance().pushReceiverClick(data.getTitle()), 1000L);

                } else {
                    FunLog.e("[FunPushHelper|onClickNotification] data: null");
                }
            }
        });

        if (!gameRequestPermission){
            FPPushHelper.requestPermission();
        }
    }

    /**
     * The account id is read at call time, so the registration carries whichever account is
     * current. Result code 1 reports the token; any other code reports 30100, for example code 5
     * gives "getToken fail : 5".
     */
    @Override
    public void registerDeviceToken(Map<String, Object> map) {
        super.registerDeviceToken(map);

        FcmPushConfig.userId = FPXData.getInstance().getUserData().accountId;

        FPPush.registerDeviceTokenToPushServer(pushResult -> {
            FunLog.d("[FunPushHelper|registerDeviceToken]:" + pushResult.toString());
            if (pushResult.code == 1) {
                JSONObject data = new JSONObject();
                FunJson.put(data, "pushToken", pushResult.data);
                PushCallback.getInstance().registerDeviceTokenCallback(1, "success", data);
            } else {
                PushCallback.getInstance().registerDeviceTokenCallback(30100, "getToken fail : " + pushResult.code, null);
            }
        });
    }

    /**
     * With a cached token the callback fires at once. Otherwise the answer arrives asynchronously
     * when the library's listener reports a token. An empty token reports 30100 and leaves the
     * cache null.
     */
    public void requestDeviceToken(Map<String, Object> map) {
        if (token == null) {
            // The lambda parameter shadows the field, which is why the assignment below uses
            // this.token.
            FPPush.setPushDeviceTokenListener(token -> {
                FunLog.e("[FunPushHelper|setPushDeviceTokenListener] token:{0}", token);
                if (TextUtils.isEmpty(token)) {
                    PushCallback.getInstance().getTokenCallback(30100, "getToken fail : -1", null);
                } else {
                    this.token = token;
                    JSONObject data = new JSONObject();
                    FunJson.put(data, "pushToken", token);
                    PushCallback.getInstance().getTokenCallback(1, "success", data);
                }
            });
        } else {
            JSONObject data = new JSONObject();
            FunJson.put(data, "pushToken", token);
            PushCallback.getInstance().getTokenCallback(1, "success", data);
        }
    }

    /**
     * The library's code 1 maps to 1 and any other code to -1. The message is msg with the code
     * appended, for example "ok" and code 1 give "ok1".
     */
    @Override
    public void subscribeRemoteTopics(Map<String, Object> map) {
        super.subscribeRemoteTopics(map);
        Object topics = map.get("topics");
        // A non-List value gets no callback at all.
        if (topics instanceof List) {
            FPPush.subscribeRemoteTopics((List) topics, result -> {
                if (result.code == 1) {
                    PushCallback.getInstance().subscribeTopicsCallback(1, result.msg + result.code);
                } else {
                    PushCallback.getInstance().subscribeTopicsCallback(-1, result.msg + result.code);
                }
            });
        }
    }

    /**
     * Reports through unSubscribeTopicsCallback, with the same code and message mapping as
     * subscribeRemoteTopics.
     */
    @Override
    public void unsubscribeRemoteTopics(Map<String, Object> map) {
        super.unsubscribeRemoteTopics(map);
        Object topics = map.get("topics");
        if (topics instanceof List) {
            // Same rules as subscribe: non-List values are ignored.
            FPPush.unsubscribeRemoteTopics((List) topics, result -> {
                if (result.code == 1) {
                    PushCallback.getInstance().unSubscribeTopicsCallback(1, result.msg + result.code);
                } else {
                    PushCallback.getInstance().unSubscribeTopicsCallback(-1, result.msg + result.code);
                }

            });
        }
    }

    /**
     * Every key is optional; an absent key leaves the FPNotification default. Numeric values go
     * through Integer.parseInt on toString, so 3 or "3" work, but 3.0 or "abc" throw
     * NumberFormatException.
     */
    @Override
    public void sendLocalNotification(Map<String, Object> map) {
        super.sendLocalNotification(map);
        FunLog.d("[LocalPushHelper|sendLocalNotification]");
        FPNotification notification = new FPNotification();
        Object notificationId = map.get("notificationId");
        if (notificationId != null) {
            notification.id = Integer.parseInt(notificationId.toString());
        }

        Object notificationTitle = map.get("notificationTitle");
        if (notificationTitle != null) {
            notification.title = notificationTitle.toString();
        }

        Object notificationSubTitle = map.get("notificationSubTitle");
        if (notificationSubTitle != null) {
            notification.subTitle = notificationSubTitle.toString();
        }

        Object notificationMessage = map.get("notificationMessage");
        if (notificationMessage != null) {
            notification.message = notificationMessage.toString();
        }

        Object soundName = map.get("soundName");
        if (soundName != null) {
            notification.soundName = soundName.toString();
        }

        Object notificationData = map.get("notificationData");
        if (notificationData != null) {
            notification.data = notificationData.toString();
        }

        Object notificationDelaySecond = map.get("notificationDelaySecond");
        if (notificationDelaySecond != null) {
            notification.delaySeconds = Integer.parseInt(notificationDelaySecond.toString());
        }

        Object notificationIsRepeat = map.get("notificationIsRepeat");
        if (notificationIsRepeat != null) {
            // Repeat is on only when the value parses to exactly 1; "0" or "2" turn it off.
            notification.repeat = Integer.parseInt(notificationIsRepeat.toString()) == 1;
        }

        Object notificationIntervalSecond = map.get("notificationIntervalSecond");
        if (notificationIntervalSecond != null) {
            notification.intervalSeconds = Integer.parseInt(notificationIntervalSecond.toString());
        }
        FPPush.sendLocalNotification(notification);
    }

    @Override
    public void cancelLocalNotification(Map<String, Object> map) {
        super.cancelLocalNotification(map);
        Object notificationId = map.get("notificationId");
        // When no id is given, every notification is cancelled instead of one.
        if (notificationId != null) {
            FPPush.cancelLocalNotification(Integer.parseInt(notificationId.toString()));
        } else {
            FPPush.cancelAllNotifications();
        }
    }

    @Override
    public void isNotificationEnabled(Map<String, Object> map) {
        // The answer is synchronous and always carries code 1; the state itself is the third
        // argument.
        PushCallback.getInstance().isNotificationEnabledCallback(1, "success", FPPush.isNotificationEnabled());
    }

    @Override
    public void openNotificationSetting(Map<String, Object> map) {
        super.openNotificationSetting(map);
        // The result is ignored, and no PushCallback is made for this request.
        FPPush.openNotificationSetting(result -> {
        });
    }


    @Override
    public void clearAllNotifications(Map<String, Object> map) {
        super.clearAllNotifications(map);
        FPPush.clearAllNotifications();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to the library, whatever its request code.
        FPPush.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getPushChannel(Map<String, Object> map) {
        // Always "gcm", regardless of the map.
        return "gcm";
    }
}
