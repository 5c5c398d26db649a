/*
 * Holds fixed name and version strings for the wrapper-platform module, which the static getters
 * return and print writes to the log together with the revision.
 */
package com.obterex.sdk.fpx.framework.platform

import com.`milavia`.sdk.base.log.FunLog

object SdkInfo
{
    private const val NAME = "fpx.framework.wrapper-platform"
    private const val VERSION = "25.12.1"
    private const val FPX_VERSION = "25.12.0"
    private const val FRAMEWORK_VERSION = "25.12.1"
    private const val REV = "e1017c64347568f83517edf88bff2b074868b15b"

    @JvmStatic
    fun version() = VERSION

    @JvmStatic
    fun name() = NAME

    @JvmStatic
    fun fpxVersion() = FPX_VERSION

    @JvmStatic
    fun print() {
        // Any Throwable raised while logging is caught and ignored.
        try {
            FunLog.logVersion(NAME, FPX_VERSION, FRAMEWORK_VERSION, REV)
        } catch (ex: Throwable) {
        }
    }
}
