/*
 * Holds one flag as a criterion, but unlike its per-type siblings its matches accepts any
 * Criteria2 and compares only the other's isActive result.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class BooleanCriteria implements Criteria2 {
    private final boolean enabled;

    public BooleanCriteria() {
        this(false);
    }

    public BooleanCriteria(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    @Override
    public boolean matches(Criteria2 value) {
        // No type check is made: BooleanCriteria(true) matches an active ClusterCriteria, for
        // instance.
        return value.isActive() == enabled;
    }
}
