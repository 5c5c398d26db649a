/*
 * Adapts Discord to the shared social-login flow by returning the one DiscordSocialHelper instance
 * for login, logout and auth, so the base class's init, auth and logout all drive that object.
 * Closing the view runs the base step first and then closes the platform's own view.
 */
package com.obterex.sdk.account.social.impl

import com.obterex.sdk.account.impl.ConstantInternal
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper
import com.obterex.sdk.plugin.social.login.IAuth
import com.obterex.sdk.plugin.social.login.ILogin
import com.obterex.sdk.plugin.social.login.ILogout
import com.obterex.sdk.plugin.social.platform.DiscordSocialHelper

class DiscordHelper : BaseFPSocialHelper() {
    override fun getLoginImp(): ILogin {
        return DiscordSocialHelper.getInstance()
    }

    override fun getLogoutImp(): ILogout {
        return DiscordSocialHelper.getInstance()
    }

    override fun getIAuth(): IAuth {
        return DiscordSocialHelper.getInstance()
    }

    override fun closeView() {
        super.closeView()
        DiscordSocialHelper.getInstance().closeView()
    }

    override fun loginType(): ConstantInternal.LoginType {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_DISCORD
    }

    companion object {
        private lateinit var helper: DiscordHelper

        @JvmStatic
        @Synchronized
        fun getInstance(): DiscordHelper {
            // Synchronized together with the lateinit check, so concurrent first calls build only
            // one helper and every later call returns that same object.
            if (!this::helper.isInitialized) {
                helper = DiscordHelper()
            }
            return helper
        }
    }
}
