/*
 * Handles the HTTP reply for the remote device-level config. A body is accepted only when its code
 * is 0 and its "data" object holds a non-empty "rule" array. Accepted data goes first to the
 * supplied callback, and caching is then queued through ThreadUtil.exec. Failures are only logged,
 * so the config already in use stays in effect.
 */
package com.`milavia`.sdk.base.device_level

import com.`milavia`.sdk.base.device_level.DeviceLevel.Companion.TAG
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import org.json.JSONObject

class RemoteConfigCallback(
    private val apiBack: (JSONObject) -> Unit
) : FunCallback {

    override fun onResponse(response: FunResponse) {
        val bodyJson = response.bodyJson()
        FunLog.i("${TAG} >> Tools::askRemoteConfig > onResponse: $bodyJson")
        // A missing code defaults to -1 and is rejected the same way as a nonzero code.
        if (FunJson.optInt(bodyJson, "code", -1) != 0) return

        val data = FunJson.optJObject(bodyJson, "data")
        val rule = FunJson.optJArray(data, "rule")
        // Data without rules is discarded, because an empty rule list would grade every device
        // Undefined.
        if (rule != null && rule.length() != 0) {
            apiBack(data!!)
            // Caching is queued after the callback, so the in-memory config updates without
            // waiting for the file write.
            ThreadUtil.exec(RemoteConfigCacheRunnable(data))
        }
    }

    override fun onFailure(ex: FunHttpException?) {
        FunLog.e("${TAG} >> Tools::askRemoteConfig > {0}", ex?.httpInfo(), ex)
    }

}
