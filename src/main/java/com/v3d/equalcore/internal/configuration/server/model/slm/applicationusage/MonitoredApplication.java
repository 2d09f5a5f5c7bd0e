/*
 * One monitored application entry: a regex string, an activity int and a surveyid int. Only Gson
 * sets them. The regex is null, and both ints are 0, when their keys are missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class MonitoredApplication {

    @Expose
    @SerializedName(value = "regex")
    private String regex;

    @Expose
    @SerializedName(value = "activity")
    private int activity;

    @Expose
    @SerializedName(value = "surveyid")
    private int surveyid;

    public String getRegex() {
        return regex;
    }

    public int getActivity() {
        return activity;
    }

    public int getSurveyid() {
        return surveyid;
    }
}
