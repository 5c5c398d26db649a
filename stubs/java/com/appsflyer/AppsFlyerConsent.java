package com.appsflyer;

/**
 * Stand-in for AppsFlyer's consent data (see AppsFlyerLib).
 */
public final class AppsFlyerConsent {
    private final String text;

    private AppsFlyerConsent(String text) {
        this.text = text;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        // Only a readable text of the two choices is kept, for the recorded calls.
        return new AppsFlyerConsent("GDPR user, data usage: " + hasConsentForDataUsage
                + ", ads personalization: " + hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent("non-GDPR user");
    }

    @Override
    public String toString() {
        return text;
    }
}
