package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (see com.facebook.FacebookSdk): nothing is
 * sent; each event is recorded in calls and printed. The anonymous device id is made once a run.
 */
public class AppEventsLogger {
    public static final List<String> calls = new ArrayList<>();
    private static String anonymousId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * This id is kept only in memory, so each run gets a new one; the Facebook SDK stores it on
     * the device.
     */
    public static synchronized String getAnonymousAppDeviceGUID(Context context) {
        if (anonymousId == null) {
            anonymousId = "XZ" + UUID.randomUUID();
        }
        return anonymousId;
    }

    public void logEvent(String eventName, Bundle parameters) {
        record("logEvent(" + eventName + ", " + toText(parameters) + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("logPurchase(" + purchaseAmount + ", " + currency.getCurrencyCode() + ", " + toText(parameters) + ")");
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[Facebook] " + call);
    }

    @SuppressWarnings("deprecation")
    private static String toText(Bundle bundle) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) sorted.put(key, bundle.get(key));
        }
        return sorted.toString();
    }
}
