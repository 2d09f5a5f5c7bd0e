/*
 * Wraps the "step" list of a scenario's steps section.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.steps.Step;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Steps {

    /**
     * Starts empty so getSteps is non-null when the "step" key is missing; the order of elements
     * follows the JSON array.
     */
    @Expose
    @SerializedName(value = "step")
    private ArrayList<Step> steps = new ArrayList<>();

    public ArrayList<Step> getSteps() {
        return steps;
    }
}
