/*
 * Exposes this account module's build versions and logs its name, versions and build id, ignoring
 * any Throwable the logging call raises.
 */
package com.obterex.sdk.platforms.obterex_account;

import com.milavia.sdk.base.log.FunLog;

public class SdkInfo {
    public static void print() {
        try {
            FunLog.logVersion(BuildConfig.SDK_NAME, BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
        } catch (Throwable e) {

        }
    }

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static String fpxVersion() {
        return BuildConfig.FPX_VERSION;
    }
}
