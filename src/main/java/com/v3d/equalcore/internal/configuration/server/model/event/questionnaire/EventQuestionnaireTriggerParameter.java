/*
 * A read-only pair of type and value strings attached to a questionnaire trigger. It has no
 * setters, so only Gson fills it, and either getter returns null when its key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.event.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class EventQuestionnaireTriggerParameter {

    @Expose
    @SerializedName(value = "type")
    private String type;

    @Expose
    @SerializedName(value = "value")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
