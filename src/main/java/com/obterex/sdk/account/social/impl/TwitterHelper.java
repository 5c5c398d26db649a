/*
 * Ties the Twitter login type to TwitterSocialHelper, which is returned as the auth, login and
 * logout implementation. All three therefore share one plugin object.
 */
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.TwitterSocialHelper;

public class TwitterHelper extends BaseFPSocialHelper {

    private static TwitterHelper sHelper;

    /**
     * Lazily creates the single instance. The class lock stops two first callers from each
     * building their own.
     */
    public static synchronized TwitterHelper getInstance() {
        if (sHelper == null) {
            sHelper = new TwitterHelper();
        }
        return sHelper;
    }

    @Override
    public IAuth getIAuth() {
        return TwitterSocialHelper.getInstance();
    }

    @Override
    public ILogin getLoginImp() {
        return TwitterSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return TwitterSocialHelper.getInstance();
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_TW;
    }
}
