/*
 * Holds one survey question as Gson reads it: an id, a label and the answers offered, kept in the
 * question list of a Survey.
 */
package com.v3d.equalcore.internal.configuration.server.model.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Question {

    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "label")
    private String label;

    /**
     * The list starts empty, so a reply without an "answer" key leaves an empty list.
     */
    @Expose
    @SerializedName(value = "answer")
    private ArrayList<Answer> answer = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this question.
     */
    public ArrayList<Answer> getAnswer() {
        return answer;
    }
}
