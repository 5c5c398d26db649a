/*
 * Reports this module's build identity from the BuildConfig in the same package: print logs the
 * name, FPX version, SDK version and GCID, and the other two methods each return one value.
 */
package com.obterex.sdk.fpx.platform.obterex_global;

import com.milavia.sdk.base.log.FunLog;

public final class SdkInfo {

    public static void print() {
        FunLog.logVersion(BuildConfig.SDK_NAME, BuildConfig.FPX_VERSION, BuildConfig.SDK_VERSION, BuildConfig.GCID);
    }

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static String name() {
        return BuildConfig.SDK_NAME;
    }
}
