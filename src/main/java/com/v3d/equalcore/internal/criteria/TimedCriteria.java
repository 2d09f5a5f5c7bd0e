/*
 * Holds active, enabled and strict flags and a count. matches first requires the other criterion
 * to share the active state and be a TimedCriteria, then compares strict and count; enabled is
 * exposed by isEnabled but not compared, so criteria differing only in enabled match.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

/**
 * Class to create Timed configuration.
 *
 */
public class TimedCriteria implements Criteria2 {
    private final boolean active;
    private final boolean enabled;
    private final boolean strict;
    private final int count;

    public TimedCriteria() {
        // Defaults: all three flags false and a count of -1.
        this(false, false, false, -1);
    }

    public TimedCriteria(boolean active, boolean enabled, boolean strict, int count) {
        this.active = active;
        this.enabled = enabled;
        this.strict = strict;
        this.count = count;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    /**
     * Gets count
     * @return (int) count
     */
    public int getCount() {
        return count;
    }

    /**
     * Checks if timed is in strict mode
     *
     * @return (boolean) mode
     */
    public boolean isStrict() {
        return strict;
    }

    /**
     * Checks if timed is enabled.
     *
     * @return (boolean) enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if ((active != value.isActive()) || !(value instanceof TimedCriteria)) {
            return false;
        }
        TimedCriteria _value = (TimedCriteria) value;
        if (this.strict != _value.strict) {
            return false;
        }
        // Example: TimedCriteria(true, true, false, 5) against TimedCriteria(true, false, false,
        // 5) passes every check and matches.
        if (this.count != _value.count) {
            return false;
        }
        return true;
    }
}
