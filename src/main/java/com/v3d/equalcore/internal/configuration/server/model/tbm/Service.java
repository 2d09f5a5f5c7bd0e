/*
 * One time-based monitoring service as Gson reads it: a KPI service name, a mode, a Timer and a
 * Gps section, gathered in the list of TimeBasedMonitoring.
 */
package com.v3d.equalcore.internal.configuration.server.model.tbm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.Gps;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Service {

    @Expose
    @SerializedName(value = "kpiservicename")
    private String kpiservicename;

    @Expose
    @SerializedName(value = "mode")
    private int mode;

    /**
     * Unlike the lists of these models, timer and gps have no initial value, so they stay null
     * when their keys are missing.
     */
    @Expose
    @SerializedName(value = "timer")
    private Timer timer;

    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    public String getKpiservicename() {
        return kpiservicename;
    }

    public int getMode() {
        return mode;
    }

    public Timer getTimer() {
        return timer;
    }

    public Gps getGps() {
        return gps;
    }
}
