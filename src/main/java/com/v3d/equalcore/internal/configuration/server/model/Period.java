/*
 * One time window of a Scheduling section: a weekday number and start and end times kept as raw
 * strings.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Period {

    /**
     * weekday is a plain int, zero when absent; its numbering is not checked here.
     */
    @Expose
    @SerializedName(value = "weekday")
    private int weekday;

    /**
     * start and end are neither parsed nor compared here, so an end before its start is kept as
     * is.
     */
    @Expose
    @SerializedName(value = "start")
    private String start;

    @Expose
    @SerializedName(value = "end")
    private String end;

    public int getWeekday() {
        return weekday;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
