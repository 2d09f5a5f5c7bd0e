/*
 * Holds the useractivity flag that every step type inherits. Gson reads it from each subclass's
 * JSON and leaves it false when the key is absent.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A step of a scenario in the server configuration; each test type extends it.
 */
public class Step {

    @Expose
    @SerializedName(value = "useractivity")
    private boolean useractivity;

    public boolean isUseractivity() {
        return useractivity;
    }
}
