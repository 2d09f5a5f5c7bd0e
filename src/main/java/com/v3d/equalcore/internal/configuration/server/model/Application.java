/*
 * Gson model that wraps the application usage SLM section under the "slm" key; getSlm returns null
 * when that key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationUsage;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Application {

    @Expose
    @SerializedName(value = "slm")
    private SlmApplicationUsage slm;

    public SlmApplicationUsage getSlm() {
        return slm;
    }
}
