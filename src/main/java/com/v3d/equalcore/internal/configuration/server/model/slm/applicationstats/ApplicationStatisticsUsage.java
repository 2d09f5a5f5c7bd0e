/*
 * Holds the refreshfull, refreshidle and others ints for application statistics usage, each 0 when
 * its key is absent. The getters use camel case (getRefreshFull, getRefreshIdle), while the fields
 * and JSON keys stay lowercase.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsUsage {

    @Expose
    @SerializedName(value = "refreshfull")
    private int refreshfull;

    @Expose
    @SerializedName(value = "refreshidle")
    private int refreshidle;

    @Expose
    @SerializedName(value = "others")
    private int others;

    public int getRefreshFull() {
        return refreshfull;
    }

    public int getRefreshIdle() {
        return refreshidle;
    }

    public int getOthers() {
        return others;
    }
}
