package com.obterex.sdk.fpx.privacy.privacy_global;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String SDK_NAME = "fpx.privacy.privacy-global";
  public static final String SDK_VERSION = "25.10.0";
  public static final String FPX_VERSION = "25.10.0";
  public static final String GCID = "85eeddd87b1cd51327556aeddaae2c0489a12ab1";

  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;


  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.privacy.privacy_global";
  public static final String BUILD_TIME = "2025.08.20-10.21.45";
}
