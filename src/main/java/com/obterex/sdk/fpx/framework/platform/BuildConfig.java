package com.obterex.sdk.fpx.framework.platform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FPX_VERSION = "25.12.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.platform";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.framework.wrapper-platform";
  public static final String SDK_VERSION = "25.12.1";
  public static final String BUILD_TIME = "2025.09.24-10.50.15";
  public static final String GCID = "e1017c64347568f83517edf88bff2b074868b15b";
}
