/*
 * Groups three application statistics sub-blocks, volume, usage and throughput, each read by Gson
 * from its own key. Any of them is null when its key is missing, so each needs a check before its
 * getters are called. There are no setters, so only Gson fills these fields.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsServices {

    /**
     * Holds only an "others" value.
     */
    @Expose
    @SerializedName(value = "application_statistics_volume")
    private ApplicationStatisticsVolume applicationStatisticsVolume;

    /**
     * Holds refreshfull, refreshidle and others.
     */
    @Expose
    @SerializedName(value = "application_statistics_usage")
    private ApplicationStatisticsUsage applicationStatisticsUsage;

    /**
     * Holds "others" and "screen".
     */
    @Expose
    @SerializedName(value = "application_statistics_throughput")
    private ApplicationStatisticsThroughput applicationStatisticsThroughput;

    public ApplicationStatisticsVolume getApplicationStatisticsVolume() {
        return applicationStatisticsVolume;
    }

    public ApplicationStatisticsUsage getApplicationStatisticsUsage() {
        return applicationStatisticsUsage;
    }

    public ApplicationStatisticsThroughput getApplicationStatisticsThroughput() {
        return applicationStatisticsThroughput;
    }
}
