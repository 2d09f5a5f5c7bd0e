/*
 * Holds the list of transitions under the "transition" key.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Transitions {

    /**
     * Starts empty so the getter is non-null without the key; the list keeps JSON order, and
     * Transition's compareTo can sort it by id.
     */
    @Expose
    @SerializedName(value = "transition")
    private ArrayList<Transition> transitionsList = new ArrayList<>();

    public ArrayList<Transition> getTransitionsList() {
        return transitionsList;
    }
}
