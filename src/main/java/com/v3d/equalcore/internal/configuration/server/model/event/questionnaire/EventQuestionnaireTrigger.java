/*
 * One trigger of an event questionnaire: a type string and the parameters found under
 * "trigger_parameter". The parameter getter returns the stored list itself, not a copy, and a
 * setter can replace either field.
 */
package com.v3d.equalcore.internal.configuration.server.model.event.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class EventQuestionnaireTrigger {

    /**
     * Null when the JSON has no "type" key.
     */
    @Expose
    @SerializedName(value = "type")
    private String type;

    /**
     * Starts empty, so an absent "trigger_parameter" key gives an empty list. A JSON null, or a
     * null passed to the setter, can still make it null.
     */
    @Expose
    @SerializedName(value = "trigger_parameter")
    private ArrayList<EventQuestionnaireTriggerParameter> eventQuestionnaireTriggerParameters = new ArrayList<>();

    public String getType() {
        return type;
    }

    public ArrayList<EventQuestionnaireTriggerParameter> getEventQuestionnaireTriggerParameters() {
        return eventQuestionnaireTriggerParameters;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setEventQuestionnaireTriggerParameters(ArrayList<EventQuestionnaireTriggerParameter> value) {
        this.eventQuestionnaireTriggerParameters = value;
    }
}
