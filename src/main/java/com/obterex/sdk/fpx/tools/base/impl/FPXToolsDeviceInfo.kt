package com.obterex.sdk.fpx.tools.base.impl

import com.`milavia`.sdk.base.utils.DeviceUtils
import com.obterex.sdk.fpx.core.base.OnPluginCallback

class FPXToolsDeviceInfo(private val onPluginCallback: OnPluginCallback) {

    /**
     * The client IP that the remote config gave; "" until it has come (as at init, which calls
     * this first).
     */
    fun getClientIPInfo(): String {
        return DeviceUtils.getDeviceInfo().outClientIP ?: ""
    }
}
