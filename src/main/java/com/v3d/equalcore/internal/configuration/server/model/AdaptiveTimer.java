/*
 * Gson model of the adaptive timer settings min, max, distance, maxiteration and default, all ints
 * that stay 0 when absent. The "default" key lands in mDefault because default is a Java keyword.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class AdaptiveTimer {

    /**
     * No range checks; the values are kept exactly as the portal sends them.
     */
    @Expose
    @SerializedName(value = "min")
    private int min;

    @Expose
    @SerializedName(value = "max")
    private int max;

    @Expose
    @SerializedName(value = "distance")
    private int distance;

    @Expose
    @SerializedName(value = "maxiteration")
    private int maxiteration;

    @Expose
    @SerializedName(value = "default")
    private int mDefault;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getDistance() {
        return distance;
    }

    public int getMaxiteration() {
        return maxiteration;
    }

    public int getDefault() {
        return mDefault;
    }
}
