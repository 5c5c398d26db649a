/*
 * Connects TikTok to the shared social-login flow and adds sandbox handling. When the config
 * manager reports sandbox mode, init puts the sandbox client key into the config before the base
 * init passes that config to the platform, and it remembers the key. Auth then writes the
 * remembered key into each result's social data. So init must run before auth for the key to be
 * there, and outside sandbox mode init never changes it.
 */
package com.obterex.sdk.account.social.impl

import android.text.TextUtils
import com.`milavia`.sdk.base.interfaces.IFPCallback
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.account.bean.SocialInfo
import com.obterex.sdk.account.impl.ConfigManager
import com.obterex.sdk.account.impl.ConstantInternal
import com.obterex.sdk.account.social.AuthResultListener
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper
import com.obterex.sdk.plugin.social.login.IAuth
import com.obterex.sdk.plugin.social.login.ILogin
import com.obterex.sdk.plugin.social.login.ILogout
import com.obterex.sdk.plugin.social.platform.TikTokSocialHelper
import com.obterex.sdk.plugin.social.util.Util

import org.json.JSONObject

class TikTokHelper : BaseFPSocialHelper() {
    /**
     * Holds a value only after init ran in sandbox mode and found a non-empty sandbox_client_key.
     */
    private var sandboxKey: String? = null

    override fun loginType(): ConstantInternal.LoginType {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_TIKTOK
    }

    override fun init(config: JSONObject?, callback: IFPCallback<JSONObject?, Int?>?) {
        // In sandbox mode the sandbox client key replaces the regular one
        if (ConfigManager.getInstance().isSandbox) {
            sandboxKey =
                Util.getInitParameter(config, "sandbox_client_key", getLoginImp().socialPlatform, null)
            if (!TextUtils.isEmpty(sandboxKey)) {
                // Overwrites client_key in the same config object that super.init receives, so the
                // platform login starts with the sandbox key.
                FunJson.put(config, "client_key", sandboxKey)
            } else {
                // An empty key is reset to null, and the config keeps its own client_key.
                sandboxKey = null
            }
        }
        super.init(config, callback)
    }

    override fun auth(listener: AuthResultListener?) {
        super.auth { result ->
            result?.let {
                    if (null != it.data) {
                        // The cast expects the account SocialInfo, and any other data type throws
                        // ClassCastException.
                        val data = it.data as SocialInfo
                        data.socialData = data.socialData ?: JSONObject()
                        FunJson.put(data.socialData, "client_key", sandboxKey)
                    }
            }
            // The listener gets the same result object, now carrying the key, and it is called
            // even when result is null.
            listener?.onResult(result)
        }
    }

    override fun getIAuth(): IAuth {
        return TikTokSocialHelper.getInstance()
    }

    override fun getLoginImp(): ILogin {
        return TikTokSocialHelper.getInstance()
    }

    override fun getLogoutImp(): ILogout {
        return TikTokSocialHelper.getInstance()
    }

    companion object {
        private lateinit var helper: TikTokHelper

        @JvmStatic
        @Synchronized
        fun getInstance(): TikTokHelper {
            if (!this::helper.isInitialized) {
                helper = TikTokHelper()
            }
            return helper
        }
    }
}
