/*
 * Holds one "interval" value that several sections share as their only setting.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A section that holds a period in seconds: spooler, comlink.
 */
public class Interval {

    @Expose
    @SerializedName(value = "interval")
    private int interval;

    /**
     * Returns 0 when the JSON omits the key, since the field has no initializer.
     */
    public int getInterval() {
        return interval;
    }
}
