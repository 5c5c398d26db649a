/*
 * Holds fixed name and version strings for the google-pay platform module and logs them on
 * request.
 */
package com.obterex.sdk.fpx.platform.google.pay

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo {
    private const val NAME = "fpx.platform.platform-google-pay"
    private const val VERSION = "25.12.1"
    private const val FPX_VERSION = "25.12.0"
    private const val FRAMEWORK_VERSION = "25.12.1"
    private const val REV = "e1017c64347568f83517edf88bff2b074868b15b"

    fun version() = VERSION

    fun name() = NAME

    /**
     * The logged values are the name, FPX_VERSION, FRAMEWORK_VERSION and the revision; VERSION is
     * not among them.
     */
    fun print() {
        FunLog.logVersion(NAME, FPX_VERSION, FRAMEWORK_VERSION, REV)
    }
}
