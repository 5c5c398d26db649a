package com.obterex.sdk.fpx.framework.platform;

import android.util.Log;

public class Version {
    /**
     * This value must match the sdkVer in the log line printed below.
     */
    public static String sdkVersion() {
        return "3.6.0";
    }
    public static void print(){
        // Any Throwable from logging is swallowed, so printing the version never fails the caller.
        try {
            Log.d("F+SdkVer", "module: fpx.framework.wrapper-platform | fpxVer: 2.6.0 | sdkVer: 3.6.0 | 06936a5ef9e6432ab664649345b4e61dc4b67758");
        } catch (Throwable ignored) {
        }
    }
}
