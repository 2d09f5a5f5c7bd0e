/*
 * Bounds the spooler by two size limits and an expiration time, all raw ints whose units are set
 * by the code that reads them.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SpoolerLimit {

    /**
     * All three fields read zero when their keys are missing, since none has an initializer;
     * nothing here checks that values are positive.
     */
    @Expose
    @SerializedName(value = "maxsizerelative")
    private int maxsizerelative;

    @Expose
    @SerializedName(value = "maxsizeabsolute")
    private int maxsizeabsolute;

    @Expose
    @SerializedName(value = "expirationtime")
    private int expirationtime;

    public int getMaxsizerelative() {
        return maxsizerelative;
    }

    public int getMaxsizeabsolute() {
        return maxsizeabsolute;
    }

    public int getExpirationtime() {
        return expirationtime;
    }
}
