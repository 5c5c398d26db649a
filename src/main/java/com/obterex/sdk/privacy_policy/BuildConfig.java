package com.obterex.sdk.privacy_policy;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.privacy_policy";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FPX_VERSION = "25.10.0";
  public static final String SDK_NAME = "fp.obterex.privacy-policy";
  public static final String SDK_VERSION = "25.10.0";
  public static final String BUILD_TIME = "2025.08.20-10.20.27";
  public static final String GCID = "85eeddd87b1cd51327556aeddaae2c0489a12ab1";
}
