/*
 * Pairs a string id with a string value as one argument of a voice rule. Both are null when their
 * keys are missing, and there are no setters.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class RuleArg {

    @Expose
    @SerializedName(value = "id")
    private String id;

    @Expose
    @SerializedName(value = "value")
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
