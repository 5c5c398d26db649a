/*
 * Supplies the Unity advert module's name and version; print logs them with a further version and
 * an identifier string.
 */
package com.obterex.sdk.fpx.advert.unity

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun print() {
        FunLog.logVersion("fpx.advert.advert-unity", "25.9.0", "25.9.0", "13fade2c97da654c64522599129d85a4961bee63")
    }

    fun name(): String {
        return "fpx.advert.advert-unity"
    }

    fun sdkVersion(): String {
        return "25.9.0"
    }
}
