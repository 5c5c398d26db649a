package com.obterex.sdk.plugin.social.login;

import org.json.JSONObject;

public interface LoginCallback {
    /**
     * @param status 0 success, 2 cancelled, anything else failed
     */
    void callback(int status, String msg, JSONObject data);
}
