/*
 * Debug property keys, each built from a readable name and a default value through PropertyKey;
 * FAST_SERVER_LOGGING is a Boolean key that starts out false.
 */
package com.misarel.sdk.api;

import com.misarel.sdk.javalib.configuration.PropertyKey;

/**
 * Property keys that change the SDK's behaviour for debugging.
 */
public class SdkDebugProperties<DataType> extends PropertyKey<DataType> {

    public static final PropertyKey<Boolean> FAST_SERVER_LOGGING = new SdkDebugProperties<>("FAST_SERVER_LOGGING", false);

    public SdkDebugProperties(String easyName, DataType defaultValue) {
        super(easyName, defaultValue);
    }
}
