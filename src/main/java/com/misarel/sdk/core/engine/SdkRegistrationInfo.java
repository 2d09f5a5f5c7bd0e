/*
 * Registration request body that pairs library info with app info; Jackson writes both private
 * fields through their JsonProperty annotations.
 */
package com.misarel.sdk.core.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.env.LibInfo;

/**
 * Body of the SDK's registration request: which SDK build asks, from which app.
 */
public class SdkRegistrationInfo implements RestObject {

    @JsonProperty private LibInfo lib;
    @JsonProperty private AppInfo app;

    public SdkRegistrationInfo(LibInfo lib, AppInfo app) {
        this.lib = lib;
        this.app = app;
    }
}
