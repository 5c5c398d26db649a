/*
 * Logs the H5 plugin's name and version details through FunLog.logVersion.
 */
package com.obterex.sdk.h5

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    fun print() {
        FunLog.logVersion("fp.plugins.h5", "25.10.0", "25.10.1", "85eeddd87b1cd51327556aeddaae2c0489a12ab1");
    }
}
