/*
 * Carries one boolean that serves as its active state, and getGps builds a new default
 * configuration on every call.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class CellularCriteria implements Criteria2 {
    private final boolean enabled;

    public CellularCriteria() {
        this(false);
    }
    public CellularCriteria(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @NonNull
    @Override public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    @Override
    public boolean matches(Criteria2 value) {
        // Matching needs the same type and the same flag, so any other criterion type fails here
        // even with an equal flag.
        if (!(value instanceof CellularCriteria)) {
            return false;
        }

        return enabled == ((CellularCriteria) value).enabled;
    }
}
