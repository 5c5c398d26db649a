package com.obterex.sdk.bi_test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.bi_test";
  public static final String BUILD_TYPE = "release";

  // Fields from default config.
  public static final String SDK_NAME = "fp.plugins.bi-test";
  public static final String BUILD_TIME = "2025.07.22-17.09.53";
  public static final String SDK_VERSION = "25.9.0";
  public static final String GCID = "13fade2c97da654c64522599129d85a4961bee63";
  public static final String FPX_VERSION = "25.9.0";
}
