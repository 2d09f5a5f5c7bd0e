/*
 * Pause step with a single period int, 0 when the key is missing, plus the useractivity flag it
 * inherits from Step.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Pause extends Step {

    @Expose
    @SerializedName(value = "period")
    private int period;

    public int getPeriod() {
        return period;
    }
}
