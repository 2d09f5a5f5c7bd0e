/*
 * One OCM field test scenario: a label, an iteration count and the GPS and step settings it runs
 * with.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class OcmFieldtestScenario {

    @Expose
    @SerializedName(value = "label")
    private String label;

    @Expose
    @SerializedName(value = "iteration")
    private int iteration;

    /**
     * gps, steps and label are null when their keys are missing; iteration reads zero.
     */
    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    @Expose
    @SerializedName(value = "steps")
    private Steps steps;

    public String getLabel() {
        return label;
    }

    public int getIteration() {
        return iteration;
    }

    public Gps getGps() {
        return gps;
    }

    public Steps getSteps() {
        return steps;
    }
}
