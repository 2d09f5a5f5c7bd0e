/*
 * Describes how a location fix is taken: whether it runs, how long and how precisely to search,
 * and the nested location activity and geocoding sections. OcmChainedtestScenario,
 * OcmFieldtestScenario, SsmChainedtestScenario and Ticket each embed one under their "gps" key.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Gps {

    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    @Expose
    @SerializedName(value = "searchtime")
    private long searchtime;

    @Expose
    @SerializedName(value = "accuracy")
    private int accuracy;

    /**
     * mode and locationtype are raw ints kept as sent; their meaning is set by the code that reads
     * them, and both are zero when absent.
     */
    @Expose
    @SerializedName(value = "mode")
    private int mode;

    @Expose
    @SerializedName(value = "locationtype")
    private int locationtype;

    /**
     * Neither nested section has a default, so their getters return null when the JSON omits them
     * and must be checked before isEnable or getTimeout.
     */
    @Expose
    @SerializedName(value = "location_activity_type")
    private LocationActivityType locationActivityType;

    @Expose
    @SerializedName(value = "geocoding")
    private Geocoding geocoding;

    public boolean isEnable() {
        return mEnable;
    }

    public long getSearchtime() {
        return searchtime;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getMode() {
        return mode;
    }

    public int getLocationtype() {
        return locationtype;
    }

    public LocationActivityType getLocationActivityType() {
        return locationActivityType;
    }

    public Geocoding getGeocoding() {
        return geocoding;
    }
}
