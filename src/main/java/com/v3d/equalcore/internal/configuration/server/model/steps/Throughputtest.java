/*
 * Throughput test step holding Throughputtesturl entries under "throughputtesturl", plus the
 * inherited useractivity flag. The list starts empty, so an absent key gives an empty list, and
 * the getter returns it directly.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Throughputtest extends Step {

    @Expose
    @SerializedName(value = "throughputtesturl")
    private ArrayList<Throughputtesturl> throughputtesturl = new ArrayList<>();

    public ArrayList<Throughputtesturl> getThroughputtesturl() {
        return throughputtesturl;
    }
}
