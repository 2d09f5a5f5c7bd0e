/*
 * Service interface through which the app reads the library info of the SDK build it bundles.
 */
package com.misarel.sdk.api;

import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkAllowAccessBeforeInit;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The build of the SDK that this app bundles.
 */
@SdkService
@SdkAllowAccessBeforeInit
public interface SdkBundle extends SdkPublicService {
    LibInfo getLibInfo();
}
