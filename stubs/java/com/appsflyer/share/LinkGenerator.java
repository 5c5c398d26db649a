package com.appsflyer.share;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's OneLink generator (see com.appsflyer.AppsFlyerLib): it builds the link
 * itself from the OneLink template id set on AppsFlyerLib and the parameters given, with no
 * short-link service; without a template id it answers with an error.
 */
public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator(String mediaSource) {
        parameters.put("pid", mediaSource);
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("af_channel", channel);
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("c", campaign);
    }

    public void generateLink(Context context, ResponseListener listener) {
        String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLink();
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            AppsFlyerLib.record("generateLink: no OneLink template id set");
            listener.onResponseError("no OneLink template id set (setAppInviteOneLink)");
            return;
        }
        StringBuilder link = new StringBuilder("https://app.onelink.me/").append(oneLinkId);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // A parameter set to null is left out of the link.
            if (parameter.getValue() == null) continue;
            link.append(separator).append(parameter.getKey()).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        AppsFlyerLib.record("generateLink: " + link);
        listener.onResponse(link.toString());
    }
}
