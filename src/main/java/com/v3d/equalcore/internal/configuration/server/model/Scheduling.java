/*
 * Lists the weekly periods in which a scenario may run, behind an enabled flag.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Scheduling {

    @Expose
    @SerializedName(value = "enabled")
    private boolean enabled;

    /**
     * Starts empty so getPeriod is non-null when "period" is absent; an explicit JSON null still
     * sets it to null, and no check ties enabled to a non-empty list.
     */
    @Expose
    @SerializedName(value = "period")
    private ArrayList<Period> period = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<Period> getPeriod() {
        return period;
    }
}
