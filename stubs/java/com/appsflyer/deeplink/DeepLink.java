package com.appsflyer.deeplink;

import org.json.JSONObject;

/**
 * Stand-in for AppsFlyer's deep link (see com.appsflyer.AppsFlyerLib): the link's parameters.
 */
public class DeepLink {
    private final JSONObject values;

    public DeepLink(JSONObject values) {
        this.values = values;
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    public String getStringValue(String key) {
        return values.isNull(key) ? null : values.optString(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
