/*
 * Holds the single "time" value of a Service's timer section; it stays 0 when the key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.tbm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Timer {

    @Expose
    @SerializedName(value = "time")
    private int time;

    public int getTime() {
        return time;
    }
}
