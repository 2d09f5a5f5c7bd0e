/*
 * Application usage parameters: the refreshfull and refreshidle ints plus the list of
 * MonitoredApplication entries. The ints are 0 when their keys are absent. The getters keep the
 * lowercase spelling of the keys, unlike getRefreshFull in ApplicationStatisticsUsage.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class ApplicationParams {

    @Expose
    @SerializedName(value = "refreshfull")
    private int refreshfull;

    @Expose
    @SerializedName(value = "refreshidle")
    private int refreshidle;

    /**
     * Starts empty, so a response without "monitoredapplication" gives an empty list, not null.
     * The getter returns this same list.
     */
    @Expose
    @SerializedName(value = "monitoredapplication")
    private ArrayList<MonitoredApplication> monitoredApplication = new ArrayList<>();

    public int getRefreshfull() {
        return refreshfull;
    }

    public int getRefreshidle() {
        return refreshidle;
    }

    public ArrayList<MonitoredApplication> getMonitoredApplication() {
        return monitoredApplication;
    }
}
