/*
 * Turns social-login plugin results into an account SocialInfo wrapped in an FPResult and delivers
 * it to an optional AuthResultListener. The two callback factories differ only in input shape:
 * getAuthCallback takes the plugin's typed SocialInfo, and getCallback takes a raw JSONObject.
 * Status 0 with usable data reports code 1 carrying the info. Status 2 reports 111102, and every
 * other outcome reports 111405. getSocialData keeps a JSONObject's extra fields by dropping the
 * keys already mapped into named properties.
 */
package com.obterex.sdk.account.social.impl.util

import android.text.TextUtils
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.bean.SocialInfo
import com.obterex.sdk.account.impl.ConstantInternal
import com.obterex.sdk.account.social.AuthResultListener
import com.obterex.sdk.plugin.social.login.AuthCallback
import com.obterex.sdk.plugin.social.login.LoginCallback
import org.json.JSONObject

class SocialUtil {

    companion object {
        /**
         * Keys that getSocialData leaves out because getSocialInfo already maps them to named
         * properties; "avatar" is not listed, so it is copied into socialData as well.
         */
        private val keys = arrayOf("accessToken", "openId", "nickname", "email")

        @JvmStatic
        fun getAuthCallback(loginType: ConstantInternal.LoginType, listener: AuthResultListener?): AuthCallback =
            object : AuthCallback {
                override fun callback(
                    status: Int,
                    msg: String?,
                    data: com.obterex.sdk.plugin.social.base.SocialInfo<JSONObject>?
                ) {
                    FunLog.d("${loginType.socialName} login status:$status, msg:$msg, $data")
                    if (status == 0) {
                        // Kotlin resolves this call to the private overload, which returns null
                        // when data is null or has no token; control then falls through to the
                        // 111405 branch.
                        val socialInfo = getSocialInfo(data)
                        if (null != socialInfo) {
                            listener?.onResult(FPResult<SocialInfo>(1, msg).setData(socialInfo))
                            return
                        }
                    }
                    // Reached when status is not 0, or when status 0 gave no usable info.
                    if (status == 2) {
                        listener?.onResult(FPResult(111102, msg))
                    } else {
                        listener?.onResult(FPResult(111405, msg))
                    }
                }
            }

        @JvmStatic
        fun getCallback(loginType: ConstantInternal.LoginType, listener: AuthResultListener?): LoginCallback =
            object : LoginCallback {
                override fun callback(status: Int, msg: String?, data: JSONObject?) {
                    FunLog.d("${loginType.socialName} login status:$status, msg:$msg, $data")
                    if (status == 0) {//成功
                        // Here the JSONObject overload is chosen, and its return type is non-null,
                        // so status 0 always reports code 1 with data.
                        val socialInfo = getSocialInfo(data)
                        if (null != socialInfo) {
                            listener?.onResult(FPResult<SocialInfo>(1, msg).setData(socialInfo))
                            return
                        }
                    }
                    if (status == 2) {//取消
                        listener?.onResult(FPResult(111102, msg))
                    } else {
                        listener?.onResult(FPResult(111405, msg))
                    }
                }
            }

        @JvmStatic
        fun getSocialInfo(data: JSONObject?): SocialInfo {
            // Always returns an object, even for null input; openId falls back to "empty", and
            // every remaining field that isn't found is stored as whatever FunJson.optString
            // yields.
            val socialInfo = SocialInfo()
            // Token 必选
            socialInfo.socialToken = FunJson.optString(data, "accessToken")
            // socialId 必选，如果空使用empty替换
            socialInfo.socialId = FunJson.optString(data, "openId", "empty")
            socialInfo.socialName = FunJson.optString(data, "nickname")//可选
            socialInfo.socialEmail = FunJson.optString(data, "email")//可选
            socialInfo.socialAvatar = FunJson.optString(data, "avatar")//可选
            socialInfo.socialData = getSocialData(data)//可选
            return socialInfo
        }

        /**
         * Returns null when there is no data or the token is empty, so callers can treat that as a
         * failed login.
         */
        private fun getSocialInfo(data: com.obterex.sdk.plugin.social.base.SocialInfo<JSONObject>?): SocialInfo? {
            if
                    (
                (null == data || TextUtils.isEmpty(data.socialToken))
            )
                return null
            val socialInfo = SocialInfo()
            // Token 必选
            socialInfo.socialToken = data.socialToken
            // socialId 必选，如果空使用empty替换
            socialInfo.socialId = data.socialId ?: "empty"
            socialInfo.socialName = data.socialName//可选
            socialInfo.socialEmail = data.socialEmail//可选
            socialInfo.socialAvatar = data.socialAvatar//可选
            // Any Throwable raised while reading socialData is ignored, so socialData stays unset
            // while the rest of the info is still returned.
            try {
                if (null != data.socialData) socialInfo.socialData = data.socialData//可选
            } catch (t: Throwable) {
            }
            return socialInfo
        }

        /**
         * Returns null for null or empty input, but an empty object when only excluded keys are
         * present; for example, {"accessToken":"t","openId":"1","gender":"m"} becomes
         * {"gender":"m"}.
         */
        fun getSocialData(data: JSONObject?): JSONObject? {
            if (null == data || data.length() == 0) {
                return null
            }
            val objData = JSONObject()
            val iterator = data.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (!keys.contains(key)) {
                    FunJson.put(objData, key, data.opt(key))
                }
            }
            return objData
        }
    }
}
