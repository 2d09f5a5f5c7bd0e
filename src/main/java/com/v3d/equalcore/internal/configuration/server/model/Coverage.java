/*
 * Maps the coverage section's "slm" key to an SlmCoverage and is its only content.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmCoverage;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Coverage {

    @Expose
    @SerializedName(value = "slm")
    private SlmCoverage slm;

    /**
     * Returns null when the section has no "slm" key, since the field has no default.
     */
    public SlmCoverage getSlm() {
        return slm;
    }
}
