package com.obterex.sdk.plugin.social.login;

import com.obterex.sdk.plugin.social.base.SocialInfo;

import org.json.JSONObject;

public interface AuthCallback {
    /**
     * @param status 0 success, 2 cancelled, anything else failed
     */
    void callback(int status, String msg, SocialInfo<JSONObject> data);
}
