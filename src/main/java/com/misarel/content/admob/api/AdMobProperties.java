/*
 * Typed property keys for AdMob; ADMOB_SDK_INITIALIZED is a Boolean key named AdMobSdkInitialized
 * that defaults to false.
 */
package com.misarel.content.admob.api;

import com.misarel.sdk.javalib.configuration.PropertyKey;

/**
 * Property keys shared by the SDK's AdMob users.
 */
public class AdMobProperties<DataType> extends PropertyKey<DataType> {

    public static final PropertyKey<Boolean> ADMOB_SDK_INITIALIZED = new AdMobProperties<>("AdMobSdkInitialized", false);

    public AdMobProperties(String easyName, DataType defaultValue) {
        super(easyName, defaultValue);
    }
}
