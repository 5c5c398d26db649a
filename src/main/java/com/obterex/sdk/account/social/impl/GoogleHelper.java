/*
 * Ties the Google login type to GoogleSocialHelper, which serves as the login, auth and logout
 * implementation and also answers availability checks and install prompts. Auth is wrapped so that
 * every delivered result is followed by a logout.
 */
package com.obterex.sdk.account.social.impl;

import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.IsSocialAvailable;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.GoogleSocialHelper;

public class GoogleHelper extends BaseFPSocialHelper implements IsSocialAvailable {

    private static GoogleHelper sHelper;

    /**
     * Lazily builds the shared instance under the class lock, so concurrent first calls still
     * yield one object.
     */
    public static synchronized GoogleHelper getInstance() {
        if (sHelper == null) {
            sHelper = new GoogleHelper();
        }
        return sHelper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_GOOGLE;
    }

    @Override
    public ILogin getLoginImp() {
        return GoogleSocialHelper.getInstance();
    }

    @Override
    public IAuth getIAuth() {
        return GoogleSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return GoogleSocialHelper.getInstance();
    }

    /**
     * Google 在 auth 返回结果后立即 logout。
     */
    @Override
    public void auth(final AuthResultListener callback) {
        // The listener sees the result first, and logout() runs only after the listener returns.
        // The result is not inspected, so this applies to success and failure alike.
        super.auth(result -> {
            callback.onResult(result);
            logout();
        });
    }

    @Override
    public boolean isAvailable() {
        // Delegated wholly to the plugin, with no init gate as in the QQ and WeChat helpers.
        return GoogleSocialHelper.getInstance().isAvailable();
    }

    @Override
    public void showTips() {
        GoogleSocialHelper.getInstance().showInstall();
    }
}
