/*
 * Ties the Huawei login type to HuaWeiSocialHelper for login, auth and logout. It also carries a
 * mUseHuawei flag that other code can set and read on the shared instance.
 */
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.HuaWeiSocialHelper;

public class HuaweiHelper extends BaseFPSocialHelper {

    private static HuaweiHelper sHelper;
    /**
     * Boxed flag starting at false. The setter stores its argument as given, null included, so
     * code that unboxes getUseHuawei() relies on callers never setting null.
     */
    private Boolean mUseHuawei = false;

    /**
     * Public, so besides getInstance() other code can build separate instances. Each such instance
     * holds its own mUseHuawei flag.
     */
    public HuaweiHelper() {
    }

    /**
     * Lazily creates the shared instance under the class lock, so racing first calls build only
     * one.
     */
    public static synchronized HuaweiHelper getInstance() {
        if (sHelper == null) {
            sHelper = new HuaweiHelper();
        }
        return sHelper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_HUAWEI;
    }

    public Boolean getUseHuawei() {
        return mUseHuawei;
    }

    public void setUseHuawei(Boolean useHuawei) {
        this.mUseHuawei = useHuawei;
    }

    @Override
    public ILogin getLoginImp() {
        return HuaWeiSocialHelper.getInstance();
    }

    @Override
    public IAuth getIAuth() {
        return HuaWeiSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return HuaWeiSocialHelper.getInstance();
    }
}
