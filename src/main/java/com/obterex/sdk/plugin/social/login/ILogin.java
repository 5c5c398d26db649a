/*
 * Login contract for one platform: init with its config, then login answers through LoginCallback.
 */
package com.obterex.sdk.plugin.social.login;

import com.obterex.sdk.plugin.social.Constant;

import org.json.JSONObject;

/**
 * A social platform's login.
 */
public interface ILogin {
    void init(JSONObject config);

    void login(LoginCallback callback);

    Constant.SocialPlatform getSocialPlatform();
}
