/*
 * Supplies the AppsFlyer advert module's name and version; print logs them with a further version
 * and an identifier string.
 */
package com.obterex.sdk.fpx.advert.appsflyer

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun print() {
        FunLog.logVersion("fpx.advert.advert-appsflyer", "25.12.0", "25.12.1", "7cd96cb69e2e5a7f527011efacee99cd50f98b8f")
    }

    fun name(): String {
        return "fpx.advert.advert-appsflyer"
    }

    fun sdkVersion(): String {
        return "25.12.1"
    }
}
