package com.obterex.sdk.fpx.framework.crash;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FPX_VERSION = "25.9.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.crash";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.framework.wrapper-crash";
  public static final String SDK_VERSION = "25.9.0";
  public static final String BUILD_TIME = "2025.07.22-17.37.48";
  public static final String GCID = "13fade2c97da654c64522599129d85a4961bee63";
}
