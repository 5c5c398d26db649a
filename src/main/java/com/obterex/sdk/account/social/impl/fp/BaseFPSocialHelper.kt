/*
 * Runs the shared flow for social platforms. Subclasses supply the login, logout and auth objects
 * and a login type, and this class builds init, auth and logout around them. For a LoginImp, init
 * waits for the platform callback and turns a success into failure code 3 when the helper reports
 * itself unavailable. Auth uses the login object directly when it also implements IAuth. Otherwise
 * it runs a login and turns the login result into an auth callback, with the codes remapped and a
 * platform SocialInfo built from the result.
 */
package com.obterex.sdk.account.social.impl.fp

import com.`milavia`.sdk.base.exceptions.FunException
import com.`milavia`.sdk.base.interfaces.IFPCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.bean.SocialInfo
import com.obterex.sdk.account.social.AuthResultListener
import com.obterex.sdk.account.social.ISocialLogin
import com.obterex.sdk.account.social.IsSocialAvailable
import com.obterex.sdk.account.social.impl.util.SocialUtil
import com.obterex.sdk.plugin.social.login.AuthCallback
import com.obterex.sdk.plugin.social.login.IAuth
import com.obterex.sdk.plugin.social.login.ILogin
import com.obterex.sdk.plugin.social.login.ILogout
import com.obterex.sdk.plugin.social.login.LoginImp

import org.json.JSONObject

abstract class BaseFPSocialHelper : ISocialLogin {

    override fun init(config: JSONObject?, callback: IFPCallback<JSONObject?, Int?>?) {
        val loginImp = getLoginImp()
        if (loginImp is LoginImp) {
            loginImp.init(config, object : IFPCallback<JSONObject?, Int?> {
                override fun onSuccess(data: JSONObject?) {
                    // Availability is checked only after the platform init succeeds, and only for
                    // helpers that implement IsSocialAvailable.
                    if ((this@BaseFPSocialHelper is IsSocialAvailable) && !this@BaseFPSocialHelper.isAvailable) {
                        FunLog.e(loginType().socialName + " is not available")
                        callback?.onFail(3,
                            FunException("Social " + loginType().socialName + " is not available"))
                    } else {
                        callback?.onSuccess(data)
                    }
                }

                override fun onFail(e: Int?, exception: FunException?) {
                    callback?.onFail(e, exception)
                }

            })
        } else {
            // Other logins take only the config, and success is reported at once with null data.
            loginImp.init(config)
            callback?.onSuccess(null)
        }
    }

    // Platforms without their own auth are authorized through their login
    open fun getIAuth(): IAuth {
        val loginImp = getLoginImp()
        return if (loginImp is IAuth) {
            loginImp
        } else IAuth { authViaLogin(loginImp, this@BaseFPSocialHelper, it) }
    }

    override fun auth(listener: AuthResultListener?) {
        getIAuth().auth(SocialUtil.getAuthCallback(loginType(), listener))
    }

    abstract fun getLoginImp(): ILogin

    abstract fun getLogoutImp(): ILogout

    override fun logout() {
        // The outcome is only logged, and callers of logout get no status back.
        getLogoutImp()?.logout { status, msg, msgInfo ->
            FunLog.d(loginType().socialName + " logout status:" + status + ", msg:" + msg + ", " + msgInfo)
        }
    }

    override fun closeView() {

    }

    private fun getSocialInfo(data: JSONObject?): com.obterex.sdk.plugin.social.base.SocialInfo<JSONObject> {
        val socialInfo = com.obterex.sdk.plugin.social.base.SocialInfo<JSONObject>()
        // Token, id, name and email read from the JSON here are replaced by the account
        // SocialInfo's values whenever one exists. Only the avatar and socialData come from the
        // JSON alone.
        socialInfo.socialToken = FunJson.optString(data, "accessToken")
        socialInfo.socialId = FunJson.optString(data, "openId")
        socialInfo.socialName = FunJson.optString(data, "nickname")
        socialInfo.socialEmail = FunJson.optString(data, "email")
        socialInfo.socialAvatar = FunJson.optString(data, "avatar")
        socialInfo.socialData = SocialUtil.getSocialData(data)
        return socialInfo
    }

    companion object {
        private fun authViaLogin(login: ILogin, helper: BaseFPSocialHelper, callback: AuthCallback) {
            login.login(SocialUtil.getCallback(helper.loginType()) { result -> authResultCallback(callback, helper, result)})
        }

        private fun authResultCallback(callback: AuthCallback, helper: BaseFPSocialHelper, result: FPResult<*>) {
            // result.data must be an account SocialInfo or null; any other type throws
            // ClassCastException. The login answers 1 for success and 111102 for cancel, auth
            // takes 0 and 2; socialData lacks the token and ids, which the SocialInfo holds.
            val info = result.data as SocialInfo?
            val socialInfo = helper.getSocialInfo(info?.socialData)
            info?.let {
                socialInfo.socialToken = it.socialToken
                socialInfo.socialId = it.socialId
                socialInfo.socialName = it.socialName
                socialInfo.socialEmail = it.socialEmail
            }
            // For example, login code 1 reaches the auth callback as 0 and 111102 as 2, while any
            // other code, such as 111103, passes through unchanged.
            callback.callback(when (result.code) { 1 -> 0; 111102 -> 2; else -> result.code }, result.msg, socialInfo)
        }
    }
}
