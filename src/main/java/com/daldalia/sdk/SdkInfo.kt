/*
 * Reports this module's version strings to FunLog on each call and ignores any exception thrown
 * while logging.
 */
package com.daldalia.sdk

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    @JvmStatic
    fun print() {
        runCatching {
            FunLog.logVersion(
                "fp.plugins.fun-base",
                "25.12.0",
                "25.12.2",
                "e1017c64347568f83517edf88bff2b074868b15b"
            )
        }
    }
}
