/*
 * A key and value pair, both kept as the strings the portal sends; either is null when its key is
 * absent.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Parameter {

    @Expose
    @SerializedName(value = "key")
    private String key;

    @Expose
    @SerializedName(value = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
