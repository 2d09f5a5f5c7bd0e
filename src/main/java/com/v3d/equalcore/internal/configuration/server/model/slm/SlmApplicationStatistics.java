/*
 * Application statistics variant of Slm. Beside the inherited enable flag, survey tests and Gps,
 * it carries a parameters object and a services object. Gson builds each one from its own key, and
 * either is null when its key is missing, so reading a nested value needs a null check first.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsParameters;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsServices;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmApplicationStatistics extends Slm {

    /**
     * Holds the interval, technology detail, monitoring conditions and regex list.
     */
    @Expose
    @SerializedName(value = "application_statistics_parameters")
    private ApplicationStatisticsParameters applicationStatisticsParameters;

    /**
     * Groups the volume, usage and throughput sub-blocks.
     */
    @Expose
    @SerializedName(value = "application_statistics_services")
    private ApplicationStatisticsServices applicationStatisticsServices;

    public ApplicationStatisticsParameters getApplicationStatisticsParameters() {
        return applicationStatisticsParameters;
    }

    public ApplicationStatisticsServices getApplicationStatisticsServices() {
        return applicationStatisticsServices;
    }
}
