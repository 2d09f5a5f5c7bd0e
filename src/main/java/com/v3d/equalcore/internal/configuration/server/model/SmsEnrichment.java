/*
 * Tells whether SMS enrichment is on and which gateway it uses, the gateway kept as a raw string.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SmsEnrichment {

    @Expose
    @SerializedName(value = "enable")
    private boolean mEnable;

    /**
     * Null when absent; isEnable does not depend on it.
     */
    @Expose
    @SerializedName(value = "gateway")
    private String gateway;

    public boolean isEnable() {
        return mEnable;
    }

    public String getGateway() {
        return gateway;
    }
}
