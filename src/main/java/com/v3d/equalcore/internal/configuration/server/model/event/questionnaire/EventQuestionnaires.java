/*
 * Root of the event questionnaire section: a Gps block, a maximum_survey count and the list of
 * EventQuestionnaire entries under "event_questionnaire". Gson fills it in one pass and nests each
 * entry's triggers and their parameters below it. The getters return the stored objects
 * themselves, not copies.
 */
package com.v3d.equalcore.internal.configuration.server.model.event.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class EventQuestionnaires {

    /**
     * Null when "gps" is absent from the JSON.
     */
    @Expose
    @SerializedName(value = "gps")
    private Gps gps;

    /**
     * Stays 0 when the key is missing.
     */
    @Expose
    @SerializedName(value = "maximum_survey")
    private int maximumSurvey;

    /**
     * Starts as an empty list, so a missing key leaves it empty rather than null.
     */
    @Expose
    @SerializedName(value = "event_questionnaire")
    private ArrayList<EventQuestionnaire> eventQuestionnaires = new ArrayList<>();

    public Gps getGps() {
        return gps;
    }

    public int getMaximumSurvey() {
        return maximumSurvey;
    }

    public ArrayList<EventQuestionnaire> getEventQuestionnaires() {
        return eventQuestionnaires;
    }

    public void setGps(Gps value) {
        this.gps = value;
    }

    public void setMaximumSurvey(int value) {
        this.maximumSurvey = value;
    }

    public void setEventQuestionnaires(ArrayList<EventQuestionnaire> value) {
        this.eventQuestionnaires = value;
    }
}
