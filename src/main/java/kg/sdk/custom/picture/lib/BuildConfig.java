package kg.sdk.custom.picture.lib;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.custom.picture.lib";
    public static final String SDK_VERSION = "25.12.0";
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "[commitId]";
    public static final String BUILD_TIME = "2025.09.19-16.58.13";
    public static final String SDK_NAME = "custom-picture-selector";
}
