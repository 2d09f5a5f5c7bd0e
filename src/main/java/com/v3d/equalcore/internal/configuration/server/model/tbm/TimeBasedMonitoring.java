/*
 * Holds the Service entries of time-based monitoring as Gson reads them; the list starts empty, so
 * a reply without a "service" key gives an empty list.
 */
package com.v3d.equalcore.internal.configuration.server.model.tbm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class TimeBasedMonitoring {

    @Expose
    @SerializedName(value = "service")
    private ArrayList<Service> service = new ArrayList<>();

    public ArrayList<Service> getService() {
        return service;
    }
}
