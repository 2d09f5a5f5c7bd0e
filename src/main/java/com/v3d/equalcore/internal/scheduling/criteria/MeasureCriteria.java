/*
 * Holds a value range bounded by minValue and maxValue with a step, together with a count, an
 * index and a list of Element2 measures, and reports itself as not GPS-based. There is no
 * no-argument constructor, so every instance needs all seven values.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.ArrayList;

public class MeasureCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final int minValue;

    private final int maxValue;

    private final int step;


    private final int count;


    private final int index;

    @NonNull
    private final ArrayList<Element2> measures;

    /**
     * Values are stored as given with no range check, so a minValue above maxValue or a zero step
     * are accepted here. The measures list is kept by reference and returned as is by getMeasures.
     */
    public MeasureCriteria(int minValue, int maxValue, int step, int count, int index, @NonNull ArrayList<Element2> measures, @NonNull ScheduleCriteria criteria) {
        this.criteria = criteria;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.count = count;
        this.index = index;
        this.measures = measures;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return false;
    }

    @NonNull
    public ArrayList<Element2> getMeasures() {
        return measures;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getIndex() {
        return index;
    }

    public int getStep() {
        return step;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getCount() {
        return count;
    }
}
