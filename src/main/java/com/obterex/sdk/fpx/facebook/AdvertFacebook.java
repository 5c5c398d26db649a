/*
 * Bridges the advert layer to Facebook App Events. attachBaseContext publishes the anonymous
 * device id, reads an event-id-to-name mapping and the autoLogPurchase flag from the config's extr
 * object, and may turn on verbose Facebook logging. init then registers a listener that turns
 * platform_purchase events into Facebook purchase logs. track translates a caller's event id
 * through the mapping, and both paths share one lazily created AppEventsLogger.
 */
package com.obterex.sdk.fpx.facebook;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.DLog;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunMapUtil;
import com.obterex.sdk.fpx.advert.AdvertTemplate;
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * _desc: facebook模块实现
 */
public class AdvertFacebook extends AdvertTemplate {

    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls cannot build two instances.
     */
    private static AdvertFacebook mInstance = null;

    static {
        FunLog.logVersion("fpx.advert.advert-facebook", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63");
    }

    /**
     * Starts empty, so every track call is dropped with a warning until a config with extr is
     * attached.
     */
    private Map<String, String> eventMap = new HashMap<>();
    /**
     * Defaults to true, so purchase logging stays on when the config has no extr or omits the
     * flag.
     */
    private boolean autoLogPurchase = true;
    /**
     * Built once, on the first init, and kept, so repeated init calls register the same listener
     * object.
     */
    private FunEventHandler.FunEventListener payEventListener;

    public static synchronized AdvertFacebook getInstance() {
        if (mInstance == null) {
            mInstance = new AdvertFacebook();
        }
        return mInstance;
    }

    @Override
    public void attachBaseContext(Context base, String config) {
        // Runs before the config check, so the anonymous id is published even when config is empty
        // or invalid.
        initAnonId();
        if (TextUtils.isEmpty(config)) {
            FunLog.e("配置参数获取失败!");
            return;
        }
        try {
            JSONObject parser = new JSONObject(config);
            JSONObject extr = parser.optJSONObject("extr");
            if (extr != null) {
                // The mapping and flag are replaced only when extr exists; otherwise the defaults
                // above remain.
                eventMap = AdvertWrapperInternal.getInstance().getMapping(extr);
                autoLogPurchase = extr.optBoolean("autoLogPurchase", true);
            }
            // Verbose Facebook logging needs both the debug config flag and an env of exactly
            // "sandbox"; a non-string env makes the cast throw into the catch below.
            if (FunLog.isConfigDebug()) {
                String fpxEnv = (String) BaseWrapperManager.getInstance().getFpxConfig("env");
                if ("sandbox".equals(fpxEnv)) {
                    FacebookSdk.setIsDebugEnabled(true);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
                }
            }
        } catch (Exception x) {
            // Malformed config is only logged; whatever was read before the failure stays in
            // effect.
            FunLog.e("配置参数获取失败：" + x.getMessage());
        }
    }

    @Override
    public void init() {
        super.init();
        // With autoLogPurchase off, init returns before registering, so platform_purchase events
        // are never logged to Facebook.
        if (!autoLogPurchase) {
            FunLog.e("AdvertFacebook autoLogPurchase config false");
            return;
        }
        if (payEventListener == null) {
            payEventListener = buildPaymentEventListener();
        }

        FPXEventHandler.register(payEventListener);
    }

    private void initAnonId() {
        try {
            // Catches Throwable rather than only Exception, so any error while reading the id
            // produces a warning and never stops attachBaseContext.
            String anonymousAppDeviceGUID = AppEventsLogger.getAnonymousAppDeviceGUID(FunSdk.getAppContext());
            FunDevice.setAnonId(anonymousAppDeviceGUID);
        } catch (Throwable e) {
            FunLog.w("get anonId fail：" + e.getMessage());
        }
    }

    @Override
    public void track(String eventId, Map<String, Object> params) {
        // There are two separate drops: an id absent from the mapping, and an id present but
        // mapped to null.
        if (eventMap == null || !eventMap.containsKey(eventId)) {
            DLog.logger().module("fpxAds")
                    .clazz(this).func("track", 2)
                    .msgAppend("sdk-tracking: advert(Facebook) log, not found【event_id】in mapping")
                    .addArg("params", params)
                    .logWarn();
            return;
        }
        String eventName = eventMap.get(eventId);
        if (eventName == null) {
            DLog.logger().module("fpxAds")
                    .clazz(this).func("track", 2)
                    .msgAppend("sdk-tracking: advert(Facebook), not found【event_name】in mapping")
                    .addArg("params", params)
                    .logWarn();
            return;
        }
        Bundle bundle = new Bundle();
        // Every non-null value is sent as text, e.g. an Integer 3 becomes "3"; null values are
        // skipped rather than sent as "null".
        for (Map.Entry<String, Object> set : params.entrySet()) {
            if (set.getValue() != null)
                bundle.putString(set.getKey(), String.valueOf(set.getValue()));
        }
        DLog.logger().module("fpxAds")
                .clazz(this).func("track", 2)
                .msgAppend("sdk-tracking: advert(Facebook) log")
                .addArg("eventName", eventName)
                .addArg("params", params)
                .logDebug();
        // Sends the mapped name, not the caller's event id, together with the bundle built above.
        getLogger().logEvent(eventName, bundle);
        DLog.logger().module("fpxAds")
                .clazz(this).func("track", 2)
                .msgAppend("sdk-tracking: advert(Facebook) log finish, eventName: ")
                .msgAppend(eventName)
                .logDebug();
    }

    public void setAutoLogAppEventsEnabled(Map<String, Object> data) {
        // Reads a Boolean under "parameters"; when that yields null, the Facebook setting is left
        // unchanged.
        Boolean enable = FunMapUtil.getData(data, "parameters", null);
        if (enable != null) {
            FunLog.d("AdvertFacebook: setAutoLogAppEventsEnabled :" + enable);
            FacebookSdk.setAutoLogAppEventsEnabled(enable);
        }
    }

    public void setAdvertiserIDCollectionEnabled(Map<String, Object> data) {
        // Same rule as setAutoLogAppEventsEnabled: only a non-null Boolean under "parameters"
        // changes the setting.
        Boolean enable = FunMapUtil.getData(data, "parameters", null);
        if (enable != null) {
            FunLog.d("AdvertFacebook: setAdvertiserIDCollectionEnabled :" + enable);
            FacebookSdk.setAdvertiserIDCollectionEnabled(enable);
        }
    }

    @Override
    public String getAdvertName() {
        return "facebook-advert";
    }

    @Override
    public String getAdvertVersion() {
        return "25.9.0";
    }

    private AppEventsLogger eventsLogger;

    /**
     * Creates one AppEventsLogger on first use and reuses it for both track and logPurchase.
     */
    private AppEventsLogger getLogger() {
        if (eventsLogger == null) {
            eventsLogger = AppEventsLogger.newLogger(FunSdk.getAppContext());
        }
        return eventsLogger;
    }

    /**
     * 监听成功订单，进行上报
     */
    private FunEventHandler.FunEventListener buildPaymentEventListener() {
        return event -> {
            // Events with any other tag are ignored.
            if ("platform_purchase".equals(event.tag())) {
                try {
                    Bundle parameters = new Bundle();
                    // Looks up the purchased product by productId in the product list; a null or
                    // empty list logs nothing, not even the not-found warning.
                    final List<FPXProductData> products = FPXData.getInstance().getProductList();
                    String productId = FunMapUtil.getString(event.data(), "productId", "");
                    if (products != null && !products.isEmpty()) {
                        for (FPXProductData product : products) {
                            // The first product with a matching id is used, and the return after
                            // logging stops later duplicates from being logged again.
                            if (!product.getProductId().equals(productId))
                                continue;
                            parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1); //默认1
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, (String) event.data().get("productName")); //商品名称(SKU或SKU名称)
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId); //商品ID(SKU)
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, product.getCurrency());//货币 USD CNY
                            String formattedItemPrice = product.getAmount();
                            // The stored amount string becomes the purchase value, e.g. "4.99"
                            // gives 4.99; a non-numeric amount or an unknown currency code throws
                            // and is caught below as a warning.
                            BigDecimal price = new BigDecimal(formattedItemPrice);
                            Currency currency = Currency.getInstance(product.getCurrency());
                            logPurchase(price, currency, parameters);
                            return;
                        }
                        // Reached only when no product in a non-empty list matched.
                        DLog.logger().module("fpxAds")
                                .clazz(this).func("buildPaymentEventListener.EVENT_PURCHASE_TAG", 1)
                                .msgAppend("sdk-advert: sdk(Facebook) log, (fb_mobile_purchase), not found id:")
                                .msgAppend(productId)
                                .logWarn();
                    }
                } catch (Exception e) {
                    DLog.logger().module("fpxAds")
                            .clazz(this).func("buildPaymentEventListener.EVENT_PURCHASE_TAG", 1)
                            .msgAppend("sdk-advert: sdk(Facebook) log, (fb_mobile_purchase), catch-exception")
                            .exception(e)
                            .logWarn();
                }
            }
        };
    }

    /**
     * Wraps the Facebook purchase call in debug logs before and after, using the same shared
     * logger as track.
     */
    private void logPurchase(final BigDecimal amount, final Currency currency, Bundle bundle) {
        DLog.logger().module("fpxAds")
                .clazz(this).func("logPurchase", 3)
                .msgAppend("sdk-tracking: advert(Facebook) log, event: fb_mobile_purchase")
                .addArg("amount", amount)
                .addArg("currency", currency)
                .addArg("bundle", bundle)
                .logDebug();
        getLogger().logPurchase(amount, currency, bundle);
        DLog.logger().module("fpxAds")
                .clazz(this).func("logPurchase", 3)
                .msgAppend("sdk-tracking: advert(Facebook) log finish, event: fb_mobile_purchase")
                .logDebug();
    }
}
