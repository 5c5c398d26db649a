package com.obterex.sdk.fpx.framework.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FPX_VERSION = "25.12.1";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.core";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.framework.core";
  public static final String SDK_VERSION = "25.12.4";
  public static final String BUILD_TIME = "2025.10.22-15.41.23";
  public static final String GCID = "b3cad12c5f4fd92045b89d216fba2810ab4d8117";
}
