package com.google.firebase.analytics;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (an analytics service, not rebuilt): keeps the consent it is
 * given.
 */
public class FirebaseAnalytics {

    public enum ConsentType {ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION}

    public enum ConsentStatus {GRANTED, DENIED}

    private static FirebaseAnalytics instance;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> settings) {
        consent.putAll(settings);
    }
}
