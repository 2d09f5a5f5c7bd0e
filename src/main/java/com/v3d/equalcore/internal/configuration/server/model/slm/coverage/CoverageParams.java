/*
 * Coverage slm parameters: technomonitored; the rssimin, rssimax and rssioffset ints; the
 * lostcoverage flag; locationspeed; and variationtime. Only Gson sets them, and nothing here
 * checks their values or enforces rssimin <= rssimax.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.coverage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class CoverageParams {

    @Expose
    @SerializedName(value = "technomonitored")
    private int technomonitored;

    /**
     * An absent key leaves the value 0, so when rssimin and rssimax are both missing, both read 0.
     */
    @Expose
    @SerializedName(value = "rssimin")
    private int rssimin;

    @Expose
    @SerializedName(value = "rssimax")
    private int rssimax;

    @Expose
    @SerializedName(value = "rssioffset")
    private int rssioffset;

    /**
     * False when the key is absent.
     */
    @Expose
    @SerializedName(value = "lostcoverage")
    private boolean lostcoverage;

    @Expose
    @SerializedName(value = "locationspeed")
    private int locationspeed;

    @Expose
    @SerializedName(value = "variationtime")
    private int variationtime;

    public int getTechnomonitored() {
        return technomonitored;
    }

    public int getRssimin() {
        return rssimin;
    }

    public int getRssimax() {
        return rssimax;
    }

    public int getRssioffset() {
        return rssioffset;
    }

    public boolean isLostcoverage() {
        return lostcoverage;
    }

    public int getLocationspeed() {
        return locationspeed;
    }

    public int getVariationtime() {
        return variationtime;
    }
}
