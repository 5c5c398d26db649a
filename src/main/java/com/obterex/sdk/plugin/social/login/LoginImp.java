package com.obterex.sdk.plugin.social.login;

import com.milavia.sdk.base.interfaces.IFPCallback;

import org.json.JSONObject;

/**
 * A social platform's login, authorisation and logout, initialised with its config and a
 * callback that tells whether the platform can be used.
 */
public abstract class LoginImp implements ILogin, IAuth, ILogout {

    public abstract void init(JSONObject config, IFPCallback<JSONObject, Integer> callback);

    @Override
    public void init(JSONObject config) {
        init(config, null);
    }
}
