package com.obterex.sdk.fpx.advert.appsflyer;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.advert.appsflyer";
    public static final boolean DEBUG = false;
    public static final String SDK_NAME = "fpx.advert.advert-appsflyer";
    public static final String SDK_VERSION = "25.12.1";
    public static final String FPX_VERSION = "25.12.0";
    public static final String BUILD_TIME = "2025.10.10-19.28.25";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "7cd96cb69e2e5a7f527011efacee99cd50f98b8f";
}
