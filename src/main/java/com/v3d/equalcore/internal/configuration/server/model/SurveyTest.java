/*
 * Names a survey test by a numeric id and a status string; tickets and OCM chained test scenarios
 * embed it.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class SurveyTest {

    /**
     * id reads zero and status null when their keys are missing.
     */
    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "status")
    private String status;

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
