/*
 * Holds fixed build settings that other classes read directly: release and production flags,
 * framework, version and package strings, numeric level constants and eight nullable integer
 * settings. ConfigProvider.IntegerSettings returns every INT_SETTING value to its callers, either
 * unconditionally or only in production mode.
 */
package com.zallador.talsec.security;

public final class AppConstants {

    public static final String BUILD_TYPE = "release";
    public static final String FRAMEWORK_NAME = "React Native";
    public static final String NULL_LITERAL = "null";
    public static final boolean PRODUCTION_ENABLED = true;
    public static final String VERSION_NAME = "8.0.4";

    public static final boolean DEBUG_ENABLED = false;
    public static final String PACKAGE_NAME = "com.zallador.talsec_security";
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final String PROTECTION_LEVEL = "basic";
    public static final int LEVEL_TWO = 2;
    public static final boolean TEST_MODE = false;
    public static final int LEVEL_THREE = 3;
    /**
     * Each INT_SETTING is null and is handed out as an Integer, so callers must handle null
     * instead of unboxing it.
     */
    public static final Integer INT_SETTING_1 = null;
    public static final Integer INT_SETTING_2 = null;
    public static final Integer INT_SETTING_3 = null;
    public static final Integer INT_SETTING_4 = null;
    public static final Integer INT_SETTING_5 = null;
    public static final Integer INT_SETTING_6 = null;
    public static final Integer INT_SETTING_7 = null;
    public static final Integer INT_SETTING_8 = null;
}
