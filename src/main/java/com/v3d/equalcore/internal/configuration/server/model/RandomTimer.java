/*
 * Gives the number of tests a week for a scenario's random timer.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class RandomTimer {

    /**
     * Zero when the "testsperweek" key is missing.
     */
    @Expose
    @SerializedName(value = "testsperweek")
    private int testsperweek;

    public int getTestsPerWeek() {
        return testsperweek;
    }
}
