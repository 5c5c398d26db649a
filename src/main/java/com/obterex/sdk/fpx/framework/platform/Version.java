package com.obterex.sdk.fpx.framework.platform;

import android.util.Log;

public class Version {
    /**
     * This value is the sdkVer in the log line printed below.
     */
    public static String sdkVersion() {
        return BuildConfig.SDK_VERSION;
    }
    public static void print(){
        // Any Throwable from logging is swallowed, so printing the version never fails the caller.
        try {
            Log.d("F+SdkVer", "module: " + BuildConfig.SDK_NAME + " | fpxVer: " + BuildConfig.FPX_VERSION + " | sdkVer: " + BuildConfig.SDK_VERSION + " | " + BuildConfig.GCID);
        } catch (Throwable ignored) {
        }
    }
}
