/*
 * Bundles an active flag, signal and quality bounds, an enabled flag, a limit, an offset and a
 * caller-supplied GPS configuration into one criterion. Getters expose every value except limit,
 * which is read only inside matches. matches compares each primitive field in turn, returning
 * false at the first difference, and then compares the GPS configuration by reference.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class DetailedCriteria implements Criteria2 {
    private final boolean active;
    private final int minSignal;
    private final int maxSignal;
    private final int minQuality;
    private final int maxQuality;
    private final boolean enabled;
    private final int limit;
    private final int offset;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public DetailedCriteria() {
        // Defaults set every number to zero and both flags to false, and create a new GPS
        // configuration, so two default instances never share one.
        this(false, 0, 0, 0, 0, false, 0, 0, new GpsConfiguration());
    }

    public DetailedCriteria(boolean active, int minSignal, int maxSignal, int minQuality, int maxQuality, boolean enabled, int limit,
                            int offset, @NonNull GpsConfiguration gpsConfig) {
        this.active = active;
        this.minSignal = minSignal;
        this.maxSignal = maxSignal;
        this.minQuality = minQuality;
        this.maxQuality = maxQuality;
        this.enabled = enabled;
        this.limit = limit;
        this.offset = offset;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        // Returns the stored instance itself, which the identity comparison in matches depends on.
        return gpsConfig;
    }

    public int getMaxSignal() {
        return maxSignal;
    }

    public int getMinQuality() {
        return minQuality;
    }

    public int getMaxQuality() {
        return maxQuality;
    }

    public int getMinSignal() {
        return minSignal;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof DetailedCriteria)) {
            return false;
        }
        DetailedCriteria _value = (DetailedCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        if (this.minSignal != _value.minSignal) {
            return false;
        }
        if (this.maxSignal != _value.maxSignal) {
            return false;
        }
        if (this.minQuality != _value.minQuality) {
            return false;
        }
        if (this.maxQuality != _value.maxQuality) {
            return false;
        }
        if (this.enabled != _value.enabled) {
            return false;
        }
        if (this.limit != _value.limit) {
            return false;
        }
        if (this.offset != _value.offset) {
            return false;
        }
        // Uses != rather than equals, so two criteria match only if they hold the very same
        // GpsConfiguration object; two default-constructed instances therefore stop here with
        // false.
        if (this.gpsConfig != value.getGps()) {
            return false;
        }

        return true;
    }
}
