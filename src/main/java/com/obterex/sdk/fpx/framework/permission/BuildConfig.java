package com.obterex.sdk.fpx.framework.permission;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FPX_VERSION = "25.9.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.permission";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "fpx.framework.wrapper-permission";
  public static final String SDK_VERSION = "25.9.1";
  public static final String BUILD_TIME = "2025.08.11-16.52.45";
  public static final String GCID = "694992a58ce42ff13fe1bda29782f015b1839304";
}
