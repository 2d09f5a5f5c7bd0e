/*
 * One voice status rule: an id, a priority and its RuleArg list. The ints are 0 when their keys
 * are absent. The list starts empty, so a rule without "rulearg" still returns a non-null list,
 * and the getter returns that stored list itself.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Rule {

    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "priority")
    private int priority;

    @Expose
    @SerializedName(value = "rulearg")
    private ArrayList<RuleArg> ruleArg = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public ArrayList<RuleArg> getRuleArg() {
        return ruleArg;
    }
}
