/*
 * Reports the core module's build constants: sdkVersion returns its SDK version, and print writes
 * name, both version strings and GCID to a debug log.
 */
package com.obterex.sdk.fpx.framework.core;

import android.util.Log;

public class Version {
  public static String sdkVersion() {
    return BuildConfig.SDK_VERSION;
  }

  public static void print() {
    // Logcat only
    try {
      // Any Throwable from logging is caught and dropped, so print never fails its caller.
      Log.d(
          "F+SdkVer",
          "module: "
              + BuildConfig.SDK_NAME
              + " | "
              + "fpxVer: "
              + BuildConfig.FPX_VERSION
              + " | "
              + "sdkVer: "
              + BuildConfig.SDK_VERSION
              + " | "
              + BuildConfig.GCID);
    } catch (Throwable th) {

    }
  }
}
