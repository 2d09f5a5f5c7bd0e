/*
 * Holds one regex string from the application statistics list. The getter returns it unchanged, or
 * null when the "regex" key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsRegex {

    @Expose
    @SerializedName(value = "regex")
    private String regex;

    public String getRegex() {
        return regex;
    }
}
