/*
 * One transition: an integer id and its list of filters. Transitions are ordered by id through
 * compareTo.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class Transition implements Comparable<Transition> {

    @Expose
    @SerializedName(value = "id")
    private int id;

    @Expose
    @SerializedName(value = "filter")
    private ArrayList<TransitionFilter> transitionFilters = new ArrayList<>();

    public int getId() {
        return id;
    }

    public ArrayList<TransitionFilter> getTransitionFilters() {
        return transitionFilters;
    }

    @Override
    public int compareTo(Transition other) {
        // Integer.compare cannot overflow as a subtraction of ids could; for ids 3 and 7 it
        // returns a negative value, so sorting puts lower ids first.
        return Integer.compare(id, other.id);
    }
}
