/*
 * Connects VK to the shared social-login flow, and the VKSocialHelper singleton handles login,
 * logout and auth. Before the base auth runs, auth applies two guards: a rate limit keyed by this
 * class name, and a platform support check that answers with code 111103 when VK is unsupported.
 */
package com.obterex.sdk.account.social.impl

import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.LimitTimeUtil
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.impl.ConstantInternal
import com.obterex.sdk.account.social.AuthResultListener
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper
import com.obterex.sdk.plugin.social.login.IAuth
import com.obterex.sdk.plugin.social.login.ILogin
import com.obterex.sdk.plugin.social.login.ILogout
import com.obterex.sdk.plugin.social.platform.VKSocialHelper

class VKHelper : BaseFPSocialHelper() {

    override fun getIAuth(): IAuth {
        return VKSocialHelper.getInstance()
    }

    override fun getLoginImp(): ILogin {
        return VKSocialHelper.getInstance()
    }

    override fun getLogoutImp(): ILogout {
        return VKSocialHelper.getInstance()
    }

    override fun loginType(): ConstantInternal.LoginType {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_VK
    }

    override fun auth(listener: AuthResultListener?) {
        // The key is the class name, with 2000 and 1 as the other arguments. When the result is
        // not legal, the attempt is dropped after a debug log and the listener is never called.
        if (!LimitTimeUtil.getLimitTime(VKHelper::class.java.name, 2000, 1).isLegal) {
            FunLog.d("vk login fast")
            return
        }
        if (VKSocialHelper.getInstance().isSupport) {
            super.auth(listener)
        } else {
            listener?.onResult(FPResult(111103, "VK not support"))
        }
    }

    companion object {
        private lateinit var helper: VKHelper
        @JvmStatic
        @Synchronized
        fun getInstance(): VKHelper {
            if (!this::helper.isInitialized) {
                helper = VKHelper()
            }
            return helper
        }
    }
}
