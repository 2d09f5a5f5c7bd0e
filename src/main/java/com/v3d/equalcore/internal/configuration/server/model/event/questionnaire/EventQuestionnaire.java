/*
 * Holds one event questionnaire entry that Gson reads: a numeric identifier, a survey id, two
 * timing values and the list of triggers under the "trigger" key. The getters return the stored
 * values. The trigger getter returns the live list, so changes made through it show up in this
 * object. Every field has a setter, so code can build or adjust an entry after parsing.
 */
package com.v3d.equalcore.internal.configuration.server.model.event.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class EventQuestionnaire {

    /**
     * When its key is missing from the JSON, each int field stays 0, because Gson leaves fields
     * for absent keys at their default.
     */
    @Expose
    @SerializedName(value = "identifier")
    private int identifier;

    @Expose
    @SerializedName(value = "survey_id")
    private int surveyId;

    @Expose
    @SerializedName(value = "redisplay_delay")
    private int redisplayDelay;

    @Expose
    @SerializedName(value = "validity_duration")
    private int validityDuration;

    /**
     * The list is initialized, so a response without "trigger" gives an empty list rather than
     * null. An explicit JSON null, or a null passed to the setter, still leaves it null.
     */
    @Expose
    @SerializedName(value = "trigger")
    private ArrayList<EventQuestionnaireTrigger> eventQuestionnaireTriggers = new ArrayList<>();

    public int getIdentifier() {
        return identifier;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public int getRedisplayDelay() {
        return redisplayDelay;
    }

    public int getValidityDuration() {
        return validityDuration;
    }

    public ArrayList<EventQuestionnaireTrigger> getEventQuestionnaireTriggers() {
        return eventQuestionnaireTriggers;
    }

    public void setIdentifier(int value) {
        this.identifier = value;
    }

    public void setSurveyId(int value) {
        this.surveyId = value;
    }

    public void setRedisplayDelay(int value) {
        this.redisplayDelay = value;
    }

    public void setValidityDuration(int value) {
        this.validityDuration = value;
    }

    public void setEventQuestionnaireTriggers(ArrayList<EventQuestionnaireTrigger> value) {
        this.eventQuestionnaireTriggers = value;
    }
}
