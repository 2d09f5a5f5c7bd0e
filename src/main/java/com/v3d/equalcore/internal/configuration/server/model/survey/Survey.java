/*
 * Holds one survey as Gson reads it from the server configuration: a label, a description, a
 * timeout, the id of its first question and its questions. Surveys gathers these into one list.
 */
package com.v3d.equalcore.internal.configuration.server.model.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Survey {

    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "label")
    private String label;

    @Expose
    @SerializedName(value = "description")
    private String description;

    /**
     * Like id and timeout, this stays 0 when the reply leaves the key out, because Gson only sets
     * the keys it finds.
     */
    @Expose
    @SerializedName(value = "firstquestionid")
    private int firstquestionid;

    @Expose
    @SerializedName(value = "timeout")
    private int timeout;

    @Expose
    @SerializedName(value = "question")
    private ArrayList<Question> question = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getFirstquestionid() {
        return firstquestionid;
    }

    /**
     * The getter's casing differs from both the field and the "timeout" key it is read from.
     */
    public int getTimeOut() {
        return timeout;
    }

    public ArrayList<Question> getQuestion() {
        return question;
    }
}
