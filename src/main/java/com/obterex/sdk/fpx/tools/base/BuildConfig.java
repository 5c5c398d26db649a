package com.obterex.sdk.fpx.tools.base;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.tools.base";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "fpx.tools.tools-base";
    public static final String SDK_VERSION = "25.12.2";
    public static final String GCID = "839a1ea752e5c99e253535beb001475b527d231e";
    public static final String BUILD_TIME = "2025.09.26-11.49.43";
    public static final String FPX_VERSION = "25.12.0";
}
