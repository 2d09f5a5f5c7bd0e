/*
 * Gson model of battery protection: an enable flag, an int threshold and a restart-on-charge flag,
 * each false or 0 when its key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class BatteryProtection {

    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    /**
     * No unit or range is enforced on threshold; it is stored as received.
     */
    @Expose
    @SerializedName(value = "threshold")
    private int threshold;

    @Expose
    @SerializedName(value = "restartoncharge")
    private boolean restartoncharge;

    public boolean isEnable() {
        return mEnable;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isRestartoncharge() {
        return restartoncharge;
    }
}
