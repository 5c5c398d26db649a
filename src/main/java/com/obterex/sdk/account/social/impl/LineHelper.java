/*
 * Ties the Line login type to LineSocialHelper, which is returned as the auth, login and logout
 * implementation. All three flows therefore go through one plugin object.
 */
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.ISocialLogin;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.LineSocialHelper;

public class LineHelper extends BaseFPSocialHelper {

    private static LineHelper helper;

    /**
     * Returns the lazily built singleton typed as ISocialLogin, so callers see only that interface
     * unless they cast. It is synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ISocialLogin getInstance() {
        if (helper == null) {
            helper = new LineHelper();
        }
        return helper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_LINE;
    }

    @Override
    public IAuth getIAuth() {
        return LineSocialHelper.getInstance();
    }

    @Override
    public ILogin getLoginImp() {
        return LineSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return LineSocialHelper.getInstance();
    }

}
