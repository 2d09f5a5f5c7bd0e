package com.alvelix.id;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 1061;
    public static final String VERSION_NAME = "1.61.0";
    public static final String ENVIRONMENT = "PRODUCTION";
    public static final String APPNAME = "";
    public static final String KEY = "prod";
}
