package com.misarel.sdk.oem.byu;

import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.api.SdkBundle;
import com.misarel.sdk.javalib.init.SdkServiceProvider;

/**
 * Implementation of the {@link SdkBundle} for this SDK.
 *
 */
@SdkServiceProvider
public class SdkBundleImpl implements SdkBundle {


    @Override
    public LibInfo getLibInfo() {
        // Passes every field declared on BuildConfig, such as DEBUG and LIB_VERSION, to LibInfo.
        return new LibInfo(BuildConfig.class.getDeclaredFields());
    }
}
