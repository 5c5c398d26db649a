package com.obterex.lproject;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gzgroup.lproject3";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 164416;
  public static final String VERSION_NAME = "1.164416.12.164416";
}
