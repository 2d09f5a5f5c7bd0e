/*
 * Carries the single "others" int of the application statistics volume block. Only Gson sets it,
 * and it is 0 when that key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsVolume {

    @Expose
    @SerializedName(value = "others")
    private int others;

    public int getOthers() {
        return others;
    }
}
