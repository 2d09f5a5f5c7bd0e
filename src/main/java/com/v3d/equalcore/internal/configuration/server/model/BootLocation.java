/*
 * Gson model of boot location settings: an int interval, 0 when missing, and a nested Gps section,
 * null when missing.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class BootLocation {

    @Expose
    @SerializedName(value = "interval")
    private int interval;

    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    public int getInterval() {
        return interval;
    }

    public Gps getGps() {
        return gps;
    }
}
