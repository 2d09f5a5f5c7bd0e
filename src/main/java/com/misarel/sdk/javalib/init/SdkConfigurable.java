/*
 * Subclasses override configure to read or keep settings; the base method does nothing, so
 * overriding is optional.
 */
package com.misarel.sdk.javalib.init;

import com.misarel.sdk.javalib.configuration.SdkConfiguration;

/**
 * A class that receives the SDK's configuration when the SDK hands it out; by default it keeps
 * nothing of it.
 */
public abstract class SdkConfigurable {

    public void configure(SdkConfiguration sdkConfiguration) {
    }
}
