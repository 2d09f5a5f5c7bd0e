/*
 * Maps the isho section's "slm" key to an SlmIsho.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmIsho;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Isho {

    @Expose
    @SerializedName(value = "slm")
    private SlmIsho slm;

    /**
     * Returns null when the section has no "slm" key, since the field has no default.
     */
    public SlmIsho getSlm() {
        return slm;
    }
}
