/*
 * Wraps verification-code sending, social login and code login so that special replies from
 * FPAccountAPI are handled before the caller sees them. Each entry point builds its request
 * params, adding is_adult when the minor config allows it, and gives the API a callback from
 * getCallback. That callback may show the minors-confirm, minors-verify or captcha view and replay
 * the request with extra fields, or show a toast and stop. resetCodeCache keeps verification
 * params by social token for the next socialLogin and is cleared when UIManager reports that all
 * UI is closed. One shared instance comes from getInstance.
 */
package com.obterex.sdk.account.impl

import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunViewManager
import com.obterex.sdk.account.api.FPAccountAPI
import com.obterex.sdk.account.bean.FPReplyResult
import com.obterex.sdk.account.bean.FPUser
import com.obterex.sdk.account.bean.SocialInfo
import com.obterex.sdk.account.callback.ApiCallback
import com.obterex.sdk.account.utils.FPToast
import com.obterex.sdk.account.view.FPLoadingView
import com.obterex.sdk.account.viewmodel.UIManager
import org.json.JSONObject

/**
 * 特殊状态处理帮助类
 */
class SpecialErrorCodeManager {
    // 特殊登录类型的缓存字段
    private val resetCodeCache: MutableMap<String, JSONObject> = mutableMapOf()

    init {
        // Registered once per instance under a fixed key, so the cache is emptied whenever every
        // UI view has closed.
        UIManager.getInstance().registerAllUIClosedCallback("SpecialErrorCodeManager") {
            clearViewCache()
        }
    }


    fun sendCode(
        loginType: ConstantInternal.LoginType,
        content: String,
        csc: String?,
        codeType: Int,
        isLogin: Boolean,
        fpCallback: ApiCallback<String>
    ) {
        // loginParam goes only to getCallback, which hands it to the minors-verify view; the API
        // call itself gets content, csc and sendParam.
        val loginParam = JSONObject()
        FunJson.put(loginParam, "bind_type", loginType.code)
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(loginParam, "mobile", content)
            FunJson.put(loginParam, "csc", csc)
        } else {
            FunJson.put(loginParam, "email", content)
        }
        FunJson.put(loginParam, "code_type", codeType)
        val sendParam = JSONObject()

        // Only login flows can carry is_adult; in other cases an empty extra object is sent.
        if (isLogin) {
            appendAdult(sendParam)
        }
        FPAccountAPI.sendCode(
            loginType,
            content,
            csc,
            codeType,
            sendParam,
            getCallback(content, loginParam, fpCallback)
        )
    }

    private fun appendAdult(sendParam: JSONObject) {
        val minor = ConfigManager.getInstance().getConfig().minor
        // Both conditions must hold. For example, isShowConfirm true with isAdult false adds
        // nothing.
        if (minor.isShowConfirm && minor.isAdult) {
            FunJson.put(sendParam, "is_adult", 1)
        }

    }

    fun socialLogin(
        loginType: ConstantInternal.LoginType,
        socialInfo: SocialInfo,
        alreadyConfirm: Boolean,
        fpCallback: ApiCallback<FPUser>
    ) {
        val loginParam = JSONObject()
        FunJson.put(loginParam, "bind_type", loginType.code)

        // The cached object itself is returned, so appendAdult also writes is_adult into the cache
        // entry. A token that was never verified gets a fresh empty object.
        val bundle = getCacheByContent(socialInfo.socialToken)
        if (alreadyConfirm) {
            appendAdult(bundle)
        }

        // Fills loginParam with the social info so the minors-verify view receives it.
        FPAccountAPI.addSocialInfo(loginParam, socialInfo)
        FPAccountAPI.socialLogin(
            loginType,
            socialInfo,
            bundle,
            getCallback(socialInfo.socialToken, loginParam, fpCallback)
        )
    }

    fun login(
        loginType: ConstantInternal.LoginType,
        content: String,
        csc: String,
        code: String,
        isLogin: Boolean,
        fpCallback: ApiCallback<FPUser>
    ) {
        val loginParam = JSONObject()
        FunJson.put(loginParam, "bind_type", loginType.code)
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            FunJson.put(loginParam, "mobile", content)
            FunJson.put(loginParam, "csc", csc)
        } else {
            FunJson.put(loginParam, "email", content)
        }
        FunJson.put(loginParam, "code_type", loginType.code)
        val loginExtParams = JSONObject()
        if (isLogin) {
            appendAdult(loginExtParams)
        }

        FPAccountAPI.login(
            loginType,
            content,
            csc,
            code,
            loginExtParams,
            getCallback(content, loginParam, fpCallback)
        )
    }


    /**
     * 实现登录拦截后的特殊结果处理,例如：未成年确认、人机验证
     */
    private fun <T> getCallback(
        id: String,
        params: JSONObject,
        apiCallback: ApiCallback<T>
    ): ApiCallback<T> {
        return ApiCallback { result ->
            FPLoadingView.dismissView()
            // For this code the confirm view decides. Answering true saves isAdult in the config,
            // so later appendAdult calls add is_adult; it then shows loading and replays the
            // request with is_adult=1.
            if (result is FPReplyResult && result.code == 120001) {
                UIManager.getInstance().showGlobalMinorsConfirmView(result.msg) { isAdult ->
                    when (isAdult) {
                        true -> {
                            ConfigManager.getInstance().getConfig().minor.isAdult = true
                            FPLoadingView.showView()
                            result.replay?.replay(JSONObject().apply {
                                FunJson.put(this, "is_adult", 1)
                            })
                        }

                        false -> {
                            // A passed check stores child_finish_valid=1 under id, and a later
                            // socialLogin with the same token sends it again. A failed check, or a
                            // dismissed confirm view, closes both minors views.
                            UIManager.getInstance().showGlobalMinorsVerifyView(params) { success ->
                                if (success) {
                                    val popParams = JSONObject()
                                    FunJson.put(popParams, "child_finish_valid", 1)
                                    resetCodeCache[id] = popParams
                                    result.replay?.replay(popParams)
                                } else {
                                    closeAllView()
                                }
                            }
                        }

                        null -> {
                            closeAllView()
                        }
                    }
                }
                // These early returns skip apiCallback, so the caller only hears the result of the
                // replayed request.
                return@ApiCallback
            } else if (result is FPReplyResult && result.code == 110011) {
                // Once the captcha completes, the same request is replayed with no extra params.
                SMCaptchaManager.getInstance()
                    .showSmCaptchaWithView({
                        result.replay?.replay(null)
                    })
                return@ApiCallback
            } else if (result.code != 0 && FunViewManager.contains(
                    "fp-user-center",
                    "fp_user_center_global_minors_send"
                )
            ) {
                FPToast.show(result.msg, false)
                return@ApiCallback
            }
            // A success, or a failure with no send view open, closes both minors views before the
            // result is forwarded.
            closeAllView()
            apiCallback.onResult(result)
        }
    }


    fun closeAllView() {
        FunViewManager.closeView("fp-user-center", "fp_user_center_global_minors_confirm")
        FunViewManager.closeView("fp-user-center", "fp_user_center_global_minors_send")
    }

    private fun getCacheByContent(token: String): JSONObject {
        // Only socialLogin reads the cache, so a stored entry is used again only when a later
        // socialLogin's token matches its key.
        return resetCodeCache[token] ?: JSONObject()
    }


    fun clearViewCache() {
        resetCodeCache.clear()
    }

    companion object {
        private var helper: SpecialErrorCodeManager? = null
        @JvmStatic
        @Synchronized
        fun getInstance(): SpecialErrorCodeManager {
            if (helper == null) {
                helper = SpecialErrorCodeManager()
            }
            return helper!!
        }
    }
}
