/*
 * One filter of a transition: a type, a list of values, an operator and a flag that reverses the
 * match, all kept as sent and not interpreted here.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.LinkedList;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class TransitionFilter {

    @Expose
    @SerializedName(value = "type")
    private String type;

    /**
     * No initializer, so values is null when the key is missing, unlike the lists of the other
     * sections.
     */
    @Expose
    @SerializedName(value = "values")
    private LinkedList<String> values;

    @Expose
    @SerializedName(value = "operator")
    private String operator;

    /**
     * False when absent.
     */
    @Expose
    @SerializedName(value = "reversefilter")
    private boolean reversefilter;

    public String getType() {
        return type;
    }

    public LinkedList<String> getValues() {
        return values;
    }

    public String getOperator() {
        return operator;
    }

    public boolean isReverseFilter() {
        return reversefilter;
    }
}
