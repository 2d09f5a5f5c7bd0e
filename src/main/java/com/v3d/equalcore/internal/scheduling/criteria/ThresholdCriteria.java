/*
 * Pairs a flag with an integer value and a ScheduleCriteria, and always reports itself as not
 * GPS-based; it has no default constructor.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class ThresholdCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    /**
     * Not final, but nothing here reassigns it after construction.
     */
    private boolean flag;

    private final int value;

    public ThresholdCriteria(boolean flag, int value, @NonNull ScheduleCriteria criteria) {
        this.flag = flag;
        this.value = value;
        this.criteria = criteria;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return false;
    }

    public int getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }
}
