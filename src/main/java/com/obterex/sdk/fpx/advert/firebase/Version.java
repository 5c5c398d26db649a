/*
 * Reports this module's SDK version string and logs its name, core version, SDK version and build
 * id through the shared logger.
 */
package com.obterex.sdk.fpx.advert.firebase;

import com.milavia.sdk.base.log.FunLog;

public final class Version {
    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static void print() {
        FunLog.logVersion(BuildConfig.SDK_NAME, BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }
}
