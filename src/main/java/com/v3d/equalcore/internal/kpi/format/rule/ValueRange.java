/*
 * Ties a numeric code and a label to a list of integer values; MappedKpiFormatter returns the code
 * when an event's value is in the list and never reads the label.
 */
package com.v3d.equalcore.internal.kpi.format.rule;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ValueRange {

    private final int code;
    @NonNull
    private final String label;
    @NonNull
    private final ArrayList<Integer> values;

    public ValueRange(int code, @NonNull String label, @NonNull ArrayList<Integer> values) {
        this.code = code;
        this.label = label;
        this.values = values;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @NonNull
    public ArrayList<Integer> getValues() {
        return values;
    }
}
