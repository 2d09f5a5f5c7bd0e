/*
 * Holds minimum, maximum and threshold levels, a count, a counter filter, a roaming group and a
 * roaming mode, plus an enabled flag and a sample count. The constructor stores each value as
 * given and the getters return them unchanged. matches decides whether another NetworkCriterion
 * carries the same configuration, leaving the enabled flag and the sample count out of the
 * comparison.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;

public class NetworkCriterion implements Criteria2 {
    private final boolean enabled;
    private final int thresholdLevel;
    private final int maxLevel;
    private final int minLevel;
    private final int count;
    @NonNull
    private final RoamingSettings group;
    @NonNull
    private final CounterState filter;
    @NonNull
    private final RoamingMode roamingMode;
    private final Integer sampleCount;

    /**
     * No check is made here that minLevel is at most maxLevel or that thresholdLevel lies between
     * them.
     */
    public NetworkCriterion(boolean enabled, int minLevel, int maxLevel, int thresholdLevel, int count,
                            @NonNull CounterState filter, @NonNull RoamingSettings group, @NonNull RoamingMode roamingMode, Integer sampleCount) {

        this.enabled = enabled;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.thresholdLevel = thresholdLevel;
        this.count = count;
        this.filter = filter;
        this.group = group;
        this.roamingMode = roamingMode;
        this.sampleCount = sampleCount;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    public int getThresholdLevel() {
        return thresholdLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Integer getSampleCount() {
        return sampleCount;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public RoamingSettings getGroup() {
        return group;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    @NonNull
    public CounterState getFilter() {
        return filter;
    }

    @Override
    public boolean matches(Criteria2 criteria) {
        if (criteria instanceof NetworkCriterion) {
            NetworkCriterion criterion = (NetworkCriterion) criteria;
            // The enabled flag and sampleCount are not compared, so an enabled and a disabled
            // criterion with equal levels match. filter and group use their own isSameAs, while
            // roamingMode is compared with ==, meaning the same instance.
            return thresholdLevel == criterion.thresholdLevel &&
                    maxLevel == criterion.maxLevel &&
                    minLevel == criterion.minLevel &&
                    count == criterion.count &&
                    filter.isSameAs(criterion.filter) &&
                    group.isSameAs(criterion.group) &&
                    roamingMode == criterion.roamingMode;
        }

        // Any other Criteria2 type, or null, gives false.
        return false;
    }
}
