/*
 * Provides the SDK version string and writes the module name, FPX version, SDK version and GCID
 * build constants to the debug log, ignoring any error.
 */
package com.obterex.sdk.fpx.platform.obterex_global;

import android.util.Log;

public class Version {

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    public static void print() {
        try {
            Log.d("F+SdkVer", "module: " + BuildConfig.SDK_NAME + " | fpxVer: " + BuildConfig.FPX_VERSION + " | sdkVer: " + BuildConfig.SDK_VERSION + " | " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
