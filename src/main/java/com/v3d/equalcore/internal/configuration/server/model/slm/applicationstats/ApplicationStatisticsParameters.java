/*
 * Parameters of the application statistics slm block: three int settings and a list of
 * ApplicationStatisticsRegex entries. Gson fills them, and setters let code replace any value
 * afterwards. The regex getter returns the live list, so edits made through it change this object.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationStatisticsParameters {

    /**
     * Each of the three ints stays 0 when its key is absent.
     */
    @Expose
    @SerializedName(value = "interval")
    private int interval;

    @Expose
    @SerializedName(value = "technology_detail")
    private int technologyDetail;

    @Expose
    @SerializedName(value = "monitoring_conditions")
    private int monitoringConditions;

    /**
     * Empty by default, so a missing "application_statistics_regex" key gives an empty list. A
     * null from the JSON or from the setter is stored as is.
     */
    @Expose
    @SerializedName(value = "application_statistics_regex")
    private ArrayList<ApplicationStatisticsRegex> applicationStatisticsRegex = new ArrayList<>();

    public int getInterval() {
        return interval;
    }

    public int getTechnologyDetail() {
        return technologyDetail;
    }

    public int getMonitoringConditions() {
        return monitoringConditions;
    }

    public ArrayList<ApplicationStatisticsRegex> getApplicationStatisticsRegex() {
        return applicationStatisticsRegex;
    }

    public void setInterval(int value) {
        this.interval = value;
    }

    public void setTechnologyDetail(int value) {
        this.technologyDetail = value;
    }

    public void setMonitoringConditions(int value) {
        this.monitoringConditions = value;
    }

    public void setApplicationStatisticsRegex(ArrayList<ApplicationStatisticsRegex> value) {
        this.applicationStatisticsRegex = value;
    }
}
