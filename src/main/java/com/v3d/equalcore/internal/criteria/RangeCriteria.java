/*
 * Models a bounded range with an active flag and a flagged marker. matches requires the other
 * criterion to share the active state and be a RangeCriteria with identical lower and upper
 * bounds; the flagged marker plays no part, so two ranges differing only there still match.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

/**
 * Class to create range configuration.
 *
 */
public class RangeCriteria implements Criteria2{
    private final boolean active;
    private final boolean flagged;
    private final int lowerBound;
    private final int upperBound;

    public RangeCriteria() {
        // Both bounds default to -1 and both flags to false.
        this(false, false, -1, -1);
    }

    /**
     * Parameters take the upper bound before the lower one, the reverse of field order:
     * RangeCriteria(true, false, 10, 2) stores upperBound 10 and lowerBound 2.
     */
    public RangeCriteria(boolean active, boolean flagged, int upperBound, int lowerBound) {
        this.active = active;
        this.flagged = flagged;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    /**
     * Gets upper boundary
     *
     * @return (int) boundary
     */
    public int getUpperBound() {
        return upperBound;
    }

    /**
     * Gets lower boundary
     *
     * @return (int) boundary
     */
    public int getLowerBound() {
        return lowerBound;
    }

    /**
     * Checks if range is flagged.
     *
     * @return (boolean) flagged condition
     */
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if ((active != value.isActive()) || !(value instanceof RangeCriteria)) {
            return false;
        }
        RangeCriteria _value = (RangeCriteria) value;
        if (this.lowerBound != _value.getLowerBound()) {
            return false;
        }
        if (this.upperBound != _value.getUpperBound()) {
            return false;
        }
        return true;
    }
}
