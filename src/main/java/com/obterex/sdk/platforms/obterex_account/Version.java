package com.obterex.sdk.platforms.obterex_account;

import android.util.Log;

public class Version {
  public static void print() {
    // Any logging failure is swallowed, so print never throws.
    try {
      Log.d("F+SdkVer",
          "module: fp.platforms.obterex-account | fpxVer: 2.3.0 | sdkVer: 3.2.8 | 310512a114bb6e8cce3b089b5fdfa0b107eedaea");
    } catch (Throwable tr) {
    }
  }

  /**
   * Keep equal to sdkVer logged by print.
   */
  public static String sdkVersion() {
    return "3.2.8";
  }
}
