package com.Renrivo.android.slitte;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.Renrivo.android.slitte";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "standard";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Fields from build type: release
    public static final boolean DEBUG_BUILD = false;
    public static final boolean RELEASE_BUILD = true;
}
