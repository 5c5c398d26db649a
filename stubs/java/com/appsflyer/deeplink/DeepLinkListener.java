package com.appsflyer.deeplink;

/**
 * Stand-in for AppsFlyer's deep link listener (see com.appsflyer.AppsFlyerLib).
 */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
