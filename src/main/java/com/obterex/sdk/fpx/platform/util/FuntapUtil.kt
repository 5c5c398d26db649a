/*
 * Forwards a user check to the Funtap id-auth library. It reads funtap_token from the account
 * template's extra config and resolves a user id. It then wraps Funtap's asynchronous reply into a
 * JSONObject with uid and user_info before passing it to the caller.
 */
package com.obterex.sdk.fpx.platform.util

import android.util.Log

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.data.FunReply
import com.`milavia`.sdk.base.interfaces.IReply
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunMapUtil
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.platform.PlatformDistribution
import com.obterex.sdk.id_auth.funtap.Funtap
import com.obterex.sdk.id_auth.funtap.data.ApiInfo

import org.json.JSONObject

object FuntapUtil {
    //fun4tap 检测是否捡包用户
    fun checkUser(params: Map<String, Any?>?, iReply: IReply<JSONObject?>?) {
        val pl = PlatformDistribution.getInstance().accountTemplate
        val funtapToken = FunJson.optString(pl?.extrConfig, "funtap_token")
        // A blank token, like the blank uid below, is only logged as an error and execution
        // continues.
        if (funtapToken.isNullOrBlank()) {
            Log.e(
                "F+Sdk",
                "FuntapUtil::checkUser > funtap token is empty",
                NoClassDefFoundError("sdk【id-auth-funtap】not found")
            )
        }
        // A user_id in params takes precedence. Otherwise the logged-in account id is used, or an
        // empty string when there is no user data.
        var uid = FunMapUtil.getString(params, "user_id")
        if (uid.isNullOrEmpty()) {
            uid = FPXData.getInstance().userData?.accountId ?: ""
        };

        if (uid.isNullOrBlank()) {
            Log.e(
                "F+Sdk",
                "FuntapUtil::checkUser > uid is empty",
                IllegalArgumentException("uid cannot be empty")
            )
        }

        val config = ApiInfo(uid, funtapToken!!)
        Funtap.checkUser(
            FunSdk.getActivity(),
            config
        ) { reply: FunReply<String?> ->
            FunLog.d("FuntapUtil::checkUser > ret: {0}", reply)

            val jData = JSONObject()
            jData.put("uid", uid)
            // user_info holds Funtap's raw string, which may be null.
            jData.put("user_info", reply.data)

            // Only msg and the new data are set on the outgoing reply. With a null iReply, the
            // result is dropped.
            iReply?.onReply(
                FunReply(
                    msg = reply.msg,
                    data = jData
                )
            )
        }
    }
}
