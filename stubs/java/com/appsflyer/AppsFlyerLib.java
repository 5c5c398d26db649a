package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, which reports to AppsFlyer's
 * servers): nothing is sent; each setting and event is recorded in calls and printed. The
 * AppsFlyer id is made once a run. What AppsFlyer's servers would send back can be fed to a run:
 * on start, the JSON object in the system property "appsflyer.conversion" goes to the conversion
 * listener, and the one in "appsflyer.deeplink" (the link's parameters) to the deep link
 * listener.
 */
public class AppsFlyerLib {
    public static final List<String> calls = new ArrayList<>();
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private String appInviteOneLink;
    private String appsFlyerUID;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public static void record(String call) {
        calls.add(call);
        System.out.println("[AppsFlyer] " + call);
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog(" + debug + ")");
    }

    public void setConsentData(AppsFlyerConsent consent) {
        record("setConsentData(" + consent + ")");
    }

    public void setOutOfStore(String store) {
        record("setOutOfStore(" + store + ")");
    }

    public void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
        record("setAppInviteOneLink(" + oneLinkId + ")");
    }

    /**
     * Stand-in only: the OneLink template id, for the LinkGenerator stand-in.
     */
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
        record("subscribeForDeepLink");
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        record("init(" + devKey + ")");
        return this;
    }

    public void start(Context context) {
        record("start");
        JSONObject conversion = property("appsflyer.conversion");
        if (conversion != null && conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            for (Iterator<String> it = conversion.keys(); it.hasNext(); ) {
                String key = it.next();
                data.put(key, conversion.opt(key));
            }
            conversionListener.onConversionDataSuccess(data);
        }
        JSONObject deepLink = property("appsflyer.deeplink");
        if (deepLink != null && deepLinkListener != null) {
            deepLinkListener.onDeepLinking(new DeepLinkResult(new DeepLink(deepLink)));
        }
    }

    private static JSONObject property(String name) {
        String text = System.getProperty(name);
        if (text == null || text.isEmpty()) return null;
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            record("system property " + name + " is no JSON object: " + text);
            return null;
        }
    }

    public void setCollectIMEI(boolean collect) {
        record("setCollectIMEI(" + collect + ")");
    }

    public void setCollectAndroidID(boolean collect) {
        record("setCollectAndroidID(" + collect + ")");
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUID == null) {
            appsFlyerUID = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return appsFlyerUID;
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId(" + id + ")");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("logEvent(" + eventName + ", " + (eventValues == null ? null : new TreeMap<>(eventValues)) + ")");
    }

    public void updateServerUninstallToken(Context context, String token) {
        record("updateServerUninstallToken(" + token + ")");
    }
}
