package com.misarel.sdk.oem.byu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.misarel.sdk.oem.byu";
  public static final String BUILD_TYPE = "debug";
  public static final String LIB_NAME= "ByuSdk";
  public static final String LIB_VERSION= "1.22.6";
  public static final String LIB_COMMIT= "369bbab";
  public static final String LIB_BUILD= "22";
  public static final boolean LIB_MINIFIED = false;
}
