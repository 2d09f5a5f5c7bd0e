/*
 * Wraps the "rule" array as a list of Rule objects, empty rather than null when the key is absent.
 * The getter returns that list itself.
 */
package com.v3d.equalcore.internal.configuration.server.model.slm.voice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Rules {

    @Expose
    @SerializedName(value = "rule")
    private ArrayList<Rule> rule = new ArrayList<>();

    public ArrayList<Rule> getRule() {
        return rule;
    }
}
