/*
 * Voice status calculation settings: an enable flag, a forcesuccess flag, a radioextratime int and
 * the Rules set. Absent keys give false, false, 0 and null respectively.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class StatusCalculation {

    /**
     * Gson matches this field on "enable", not on its Java name.
     */
    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    @Expose
    @SerializedName(value = "forcesuccess")
    private boolean forcesuccess;

    @Expose
    @SerializedName(value = "radioextratime")
    private int radioextratime;

    /**
     * Null when the "rules" key is absent, unlike the lists elsewhere, which start empty.
     */
    @Expose
    @SerializedName(value = "rules")
    private Rules rules;

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isForcesuccess() {
        return forcesuccess;
    }

    public int getRadioextratime() {
        return radioextratime;
    }

    public Rules getRules() {
        return rules;
    }
}
