/*
 * Holds interval and delay settings for a roaming schedule: trip, measure and scan intervals, a
 * test count, and large and small traffic delays. It also carries enabled and GPS switches, a
 * RoamingMode and an optional Integer. isGpsBased returns false even when gpsEnabled is true,
 * because it ignores that field. The default constructor sets every number to zero, both switches
 * to false, the mode to OFF and the optional value to null.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class RoamingIntervalCriteria implements Criteria2 {

    private final boolean enabled;

    private final int tripInterval;

    private final int testCount;

    private final int measureInterval;

    private final int scanInterval;

    private final boolean gpsEnabled;

    private final int largeTrafficDelay;

    private final int smallTrafficDelay;

    @NonNull
    private final RoamingMode roamingMode;

    /**
     * Optional value, may be null
     */
    private final Integer optionalValue;

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    /**
     * Eleven parameters, with long runs of int and boolean in a row, so positional mistakes
     * compile; optionalValue is the only one that accepts null.
     */
    public RoamingIntervalCriteria(boolean enabled, int tripInterval, int testCount, int measureInterval, int scanInterval, boolean gpsEnabled, int largeTrafficDelay, int smallTrafficDelay, @NonNull RoamingMode roamingMode, Integer optionalValue, @NonNull ScheduleCriteria criteria) {
        this.enabled = enabled;
        this.tripInterval = tripInterval;
        this.testCount = testCount;
        this.measureInterval = measureInterval;
        this.scanInterval = scanInterval;
        this.gpsEnabled = gpsEnabled;
        this.largeTrafficDelay = largeTrafficDelay;
        this.smallTrafficDelay = smallTrafficDelay;
        this.roamingMode = roamingMode;
        this.optionalValue = optionalValue;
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

    public int getMeasureInterval() {
        return measureInterval;
    }

    public int getTestCount() {
        return testCount;
    }

    /**
     * Returns null for the default instance; assigning the result to an int unboxes it and throws
     * NullPointerException when it is null.
     */
    public Integer getOptionalValue() {
        return optionalValue;
    }

    public int getTripInterval() {
        return tripInterval;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public int getLargeTrafficDelay() {
        return largeTrafficDelay;
    }

    public int getSmallTrafficDelay() {
        return smallTrafficDelay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public RoamingIntervalCriteria() {
        this(false, 0, 0, 0, 0, false, 0, 0, RoamingMode.OFF, null, new ScheduleCriteria());
    }
}
