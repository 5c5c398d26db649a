/*
 * Reports this module's build constants: sdkVersion returns the SDK version, and print logs module
 * name, both versions and GCID at debug level, ignoring any failure.
 */
package com.obterex.sdk.fpx.framework.advert;

import android.util.Log;

public class Version {
    public static String sdkVersion() { return  BuildConfig.SDK_VERSION; }
    public static void print() {
        // Logcat only
        try{
            Log.d("F+SdkVer","module: " + BuildConfig.SDK_NAME + " | " + "fpxVer: " + BuildConfig.FPX_VERSION + " | " + "sdkVer: " + BuildConfig.SDK_VERSION + " | " + BuildConfig.GCID);
        }catch (Throwable th){

        }
    }
  };
