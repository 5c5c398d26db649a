/*
 * Writes this module's name, versions and build id from its BuildConfig to the debug log, ignoring
 * any error, and returns its SDK version string.
 */
package com.obterex.sdk.privacy_policy;

import android.util.Log;

public class Version {

    public static void print() {
        try {
            Log.d("F+SdkVer", "module: " + BuildConfig.SDK_NAME + " | fpxVer: " + BuildConfig.FPX_VERSION + " | sdkVer: " + BuildConfig.SDK_VERSION + " | " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }

    }

    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

}
