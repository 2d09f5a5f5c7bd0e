/*
 * Holds the Wi-Fi section's single flag, read from "internetserviceprovider".
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Wifi {

    @Expose
    @SerializedName(value = "internetserviceprovider")
    private boolean internetserviceprovider;

    /**
     * False when the key is missing.
     */
    public boolean isInternetServiceProvider() {
        return internetserviceprovider;
    }
}
