/*
 * Uses the first SdkBootstrap provider that ServiceLoader finds to build the SDK service; with no
 * provider registered, iterator().next() throws NoSuchElementException.
 */
package com.misarel.sdk.api;

import android.app.Application;

import com.misarel.sdk.javalib.api.SdkPrivateService;
import com.misarel.sdk.javalib.init.SdkService;

import java.util.ServiceLoader;

@SdkService
public interface SdkBootstrap extends SdkPrivateService {

    static MisarelSdk execute(Application app, String uniqueKey) {
        return ServiceLoader.load(SdkBootstrap.class).iterator().next().bootstrap(app, uniqueKey);
    }

    MisarelSdk bootstrap(Application application, String uniqueKey);
}
