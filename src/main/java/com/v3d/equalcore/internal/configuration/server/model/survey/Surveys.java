/*
 * Top of the survey data: every Survey read by Gson, in one list that starts empty when the reply
 * has no "survey" key.
 */
package com.v3d.equalcore.internal.configuration.server.model.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Surveys {

    @Expose
    @SerializedName(value = "survey")
    private ArrayList<Survey> survey = new ArrayList<>();

    public ArrayList<Survey> getSurvey() {
        return survey;
    }
}
