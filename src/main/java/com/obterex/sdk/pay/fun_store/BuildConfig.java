package com.obterex.sdk.pay.fun_store;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.pay.fun_store";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_NAME = "fp.obterex.payment-funstore";
    public static final String SDK_VERSION = "25.12.1";
    public static final String FPX_VERSION = "25.12.1";
    public static final String GCID = "b3cad12c5f4fd92045b89d216fba2810ab4d8117";
    public static final String BUILD_TIME = "2025.10.22-15.43.34";

}
