/*
 * Returns this SDK's fixed name and version; FunStore uses name() as the key for closing views and
 * print() to log the version.
 */
package com.obterex.sdk.pay.fun_store

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun name(): String = "fp.obterex.payment-funstore"
    fun sdkVersion(): String = "25.12.1"

    fun print() {
        FunLog.logVersion(
            "fp.obterex.payment-funstore",
            "25.12.1",
            "25.12.1",
            "b3cad12c5f4fd92045b89d216fba2810ab4d8117"
        )
    }
}
