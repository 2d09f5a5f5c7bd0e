/*
 * One answer to a survey question: id, label, freetext flag, freesize, nextquestionid and
 * exitmessage. Gson fills all of them, and there are no setters. Strings are null, ints 0 and the
 * flag false when their keys are missing.
 */
package com.v3d.equalcore.internal.configuration.server.model.survey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Answer {

    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "label")
    private String label;

    @Expose
    @SerializedName(value = "freetext")
    private boolean freetext;

    @Expose
    @SerializedName(value = "freesize")
    private int freesize;

    /**
     * Reads 0 when the key is absent, the same value an explicit 0 in the JSON would give.
     */
    @Expose
    @SerializedName(value = "nextquestionid")
    private int nextquestionid;

    @Expose
    @SerializedName(value = "exitmessage")
    private String exitmessage;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFreetext() {
        return freetext;
    }

    /**
     * The getter spelling differs from the key here: getFreeSize and getExitMessage use camel
     * case, while the other getters keep the key's lowercase form.
     */
    public int getFreeSize() {
        return freesize;
    }

    public int getNextquestionid() {
        return nextquestionid;
    }

    public String getExitMessage() {
        return exitmessage;
    }
}
