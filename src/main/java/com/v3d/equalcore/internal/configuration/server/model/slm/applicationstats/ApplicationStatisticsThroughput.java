/*
 * Holds the "others" and "screen" ints of the application statistics throughput block. There are
 * no setters, so only Gson sets them, and each reads 0 when its key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsThroughput {

    @Expose
    @SerializedName(value = "others")
    private int others;

    @Expose
    @SerializedName(value = "screen")
    private int screen;

    public int getOthers() {
        return others;
    }

    public int getScreen() {
        return screen;
    }
}
