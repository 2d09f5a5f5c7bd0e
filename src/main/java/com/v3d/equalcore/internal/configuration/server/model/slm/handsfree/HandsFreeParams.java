/*
 * Hands-free slm parameters: the interval, technodetail and usageduration ints, each 0 when its
 * key is missing. The getter for usageduration is spelled getUsageDuration, while the other two
 * getters follow the key spelling.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.handsfree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class HandsFreeParams {

    @Expose
    @SerializedName(value = "interval")
    private int interval;

    @Expose
    @SerializedName(value = "technodetail")
    private int technodetail;

    @Expose
    @SerializedName(value = "usageduration")
    private int usageduration;

    public int getInterval() {
        return interval;
    }

    public int getTechnodetail() {
        return technodetail;
    }

    public int getUsageDuration() {
        return usageduration;
    }
}
