/*
 * Carries the data collection section, whose one setting is the roaming mode.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.external.manager.RoamingMode;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class DataCollect {

    /**
     * Starts as RoamingMode.OFF, so a configuration without the "roamingmode" key reads as OFF; an
     * explicit JSON null still replaces it with null.
     */
    @Expose
    @SerializedName(value = "roamingmode")
    private RoamingMode roamingMode = RoamingMode.OFF;

    public RoamingMode getRoamingMode() {
        return roamingMode;
    }
}
