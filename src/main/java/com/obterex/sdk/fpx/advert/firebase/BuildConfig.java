package com.obterex.sdk.fpx.advert.firebase;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.advert.firebase";
    public static final boolean DEBUG = false;
    public static final String SDK_NAME = "fpx.advert.advert-firebase";
    public static final String SDK_VERSION = "25.10.2";
    public static final String FPX_VERSION = "25.11.0";
    public static final String BUILD_TIME = "2025.09.03-10.47.01";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "1539afa3f4569d3667f87a2f96c90ab75fba30cc";
}
