/*
 * Tells whether geocoding runs and how long it may take; it sits under the "geocoding" key of a
 * Gps section.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Geocoding {

    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    /**
     * Both fields are primitives without initializers, so they read false and zero when their keys
     * are missing.
     */
    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    public boolean isEnable() {
        return mEnable;
    }

    public int getTimeout() {
        return timeout;
    }
}
