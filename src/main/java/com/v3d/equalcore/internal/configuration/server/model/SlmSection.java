/*
 * Maps a section's "slm" key to an Slm, the same type hasOneServiceEnabled collects, so one class
 * serves several sections.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;

/**
 * A service section whose only child is its slm part: sms, mms, data, netstat.
 */
public class SlmSection {

    @Expose
    @SerializedName(value = "slm")
    private Slm slm;

    /**
     * Null when the section has no "slm" key.
     */
    public Slm getSlm() {
        return slm;
    }
}
