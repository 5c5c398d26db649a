package com.obterex.sdk.fpx.tools.base.impl

import com.`milavia`.sdk.base.utils.DeviceUtils
import com.obterex.sdk.fpx.core.base.OnPluginCallback
import org.json.JSONObject

class FPXToolsDeviceInfo(private val onPluginCallback: OnPluginCallback) {

    /**
     * The client IP that the remote config gave ("" until it has come); also sent to the game as
     * ("tools","getClientIPInfo",1,"success",{"client_ip"}). Called once at init.
     */
    fun getClientIPInfo(): String {
        val ip = DeviceUtils.getDeviceInfo().outClientIP ?: ""
        onPluginCallback.callback("getClientIPInfo", 1, "success", JSONObject().put("client_ip", ip))
        return ip
    }
}
