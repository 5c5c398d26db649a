/*
 * Ties the Facebook login type to its platform plugin. Each of the three accessors returns the
 * same FacebookSocialHelper singleton, so login, auth and logout lookups all reach one shared
 * object, while this helper is itself a lazily created singleton.
 */
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.FacebookSocialHelper;

public class FacebookHelper extends BaseFPSocialHelper {

    private static FacebookHelper sHelper;

    /**
     * Lazily builds the single instance on first call. It is synchronized so that two threads
     * racing past the null check cannot each create one.
     */
    public static synchronized FacebookHelper getInstance() {
        if (sHelper == null) {
            sHelper = new FacebookHelper();
        }
        return sHelper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_FACEBOOK;
    }

    @Override
    public ILogin getLoginImp() {
        return FacebookSocialHelper.getInstance();
    }

    @Override
    public IAuth getIAuth() {
        return FacebookSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return FacebookSocialHelper.getInstance();
    }

}
