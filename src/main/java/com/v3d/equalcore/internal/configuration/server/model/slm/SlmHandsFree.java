/*
 * Hands-free variant of Slm that adds the HandsFreeParams read from "handsfreeparams". Gson also
 * parses the inherited enable, surveytest and gps keys, and the getter returns null if that key is
 * missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.slm.handsfree.HandsFreeParams;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SlmHandsFree extends Slm {

    @Expose
    @SerializedName(value = "handsfreeparams")
    private HandsFreeParams handsFreeParams;

    public HandsFreeParams getHandsFreeParams() {
        return handsFreeParams;
    }
}
