package com.obterex.sdk.fpx.platform.obterex_global;

public final class BuildConfig {
  public static final String FPX_VERSION = "25.11.0";
  public static final String GCID = "2b79b082b26f1e1472dd135151d41768f97825f6";
  public static final String BUILD_TIME = "2025.09.23-15.34.00";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.platform.obterex_global";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.platform.platform-obterex-global";
  public static final String SDK_VERSION = "25.11.3";
}
