package com.obterex.sdk.fpx.jenkins.sdk_config;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FPX_VERSION = "25.12.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.jenkins.sdk_config";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.common.sdk-config";
  public static final String SDK_VERSION = "25.12.2";
  public static final String BUILD_TIME = "2025.09.24-10.54.18";
  public static final String GCID = "e1017c64347568f83517edf88bff2b074868b15b";
}
