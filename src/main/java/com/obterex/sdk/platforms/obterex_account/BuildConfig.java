package com.obterex.sdk.platforms.obterex_account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.platforms.obterex_account";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "fp.platforms.obterex-account";
    public static final String SDK_VERSION = "25.10.3";
    public static final String FPX_VERSION = "25.10.0";
    public static final String GCID = "de867b9e7f57662b8d00fcacec2182b7ab3eb437";
    public static final String BUILD_TIME = "2025.08.20-12.24.48";

}
