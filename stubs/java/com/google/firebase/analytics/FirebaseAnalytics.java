package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, on Google's own
 * repository, needing the app's google-services setup): nothing is sent; consent and events are
 * recorded in calls and printed. The app instance id is made once a run.
 */
public final class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    public static final List<String> calls = new ArrayList<>();
    private static FirebaseAnalytics sInstance;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        record("setConsent(" + consentSettings + ")");
    }

    public Task<String> getAppInstanceId() {
        return Task.forResult(appInstanceId);
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) sorted.put(key, params.get(key));
        }
        record("logEvent(" + name + ", " + sorted + ")");
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[Firebase Analytics] " + call);
    }
}
