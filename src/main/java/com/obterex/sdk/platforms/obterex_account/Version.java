/*
 * Reports this SDK's build identifiers from BuildConfig as one debug log line.
 */
package com.obterex.sdk.platforms.obterex_account;

import android.util.Log;

public class Version {
  public static void print() {
    try {
      // Any Throwable raised while building or writing this line is caught and dropped, so print
      // never throws.
      Log.d("F+SdkVer",
          "module: " + BuildConfig.SDK_NAME + " | fpxVer: " + BuildConfig.FPX_VERSION + " | sdkVer: " + BuildConfig.SDK_VERSION + " | " + BuildConfig.GCID);
    } catch (Throwable tr) {
    }
  }

  /**
   * The sdkVer logged by print.
   */
  public static String sdkVersion() {
    return BuildConfig.SDK_VERSION;
  }
}
