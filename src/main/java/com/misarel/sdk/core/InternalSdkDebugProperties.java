/*
 * Holds internal debug property keys in a class that cannot be instantiated; its one key is a
 * boolean that defaults to false.
 */
package com.misarel.sdk.core;

import com.misarel.sdk.api.SdkDebugProperties;
import com.misarel.sdk.javalib.configuration.PropertyKey;

final public class InternalSdkDebugProperties {

    private InternalSdkDebugProperties() {}

    //region Library Debugging
    static final public PropertyKey<Boolean> NEST_SDK_EXCEPTIONS = new SdkDebugProperties<>("NEST_SDK_EXCEPTIONS", false);
    //endregion

}
