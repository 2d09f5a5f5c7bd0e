/*
 * Read-only holder for the launcher flag and the launchport and posttimeout values. It has no
 * setters, so only Gson sets them.
 */
package com.v3d.equalcore.internal.configuration.server.model.mscore;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Mscore {

    /**
     * When their keys are absent, launcher stays false and both ints stay 0.
     */
    @Expose
    @SerializedName(value = "launcher")
    private boolean launcher;

    @Expose
    @SerializedName(value = "launchport")
    private int launchport;

    @Expose
    @SerializedName(value = "posttimeout")
    private int posttimeout;

    public boolean isLauncher() {
        return launcher;
    }

    public int getLaunchport() {
        return launchport;
    }

    public int getPosttimeout() {
        return posttimeout;
    }
}
