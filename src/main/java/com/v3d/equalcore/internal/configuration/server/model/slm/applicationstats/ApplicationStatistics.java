/*
 * Wraps the application statistics slm block: Gson reads the object under "slm" into a
 * SlmApplicationStatistics, including its inherited enable, survey test and Gps fields. The getter
 * returns null if the key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationStatistics;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatistics {

    @Expose
    @SerializedName(value = "slm")
    private SlmApplicationStatistics slm;

    public SlmApplicationStatistics getSlm() {
        return slm;
    }
}
