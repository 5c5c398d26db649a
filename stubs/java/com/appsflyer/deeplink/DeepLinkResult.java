package com.appsflyer.deeplink;

/**
 * Stand-in for AppsFlyer's deep link result (see com.appsflyer.AppsFlyerLib): the link found.
 */
public class DeepLinkResult {
    private final DeepLink deepLink;

    public DeepLinkResult(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        return "DeepLinkResult(" + deepLink + ")";
    }
}
