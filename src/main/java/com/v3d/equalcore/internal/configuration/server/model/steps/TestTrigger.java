/*
 * Holds a single id int read from "id", which stays 0 when that key is missing. Only Gson sets it.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class TestTrigger {

    @Expose
    @SerializedName(value = "id")
    private int id;

    public int getId() {
        return id;
    }
}
