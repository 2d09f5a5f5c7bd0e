/*
 * Keeps one boolean as its active state; matches returns true only against another
 * ScreenOnCriteria holding the same boolean, and getGps returns a new default GPS configuration on
 * every call.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class ScreenOnCriteria implements Criteria2 {
    private final boolean enabled;

    public ScreenOnCriteria() {
        // Default is inactive.
        this(false);
    }
    public ScreenOnCriteria(boolean enabled) {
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
        if (!(value instanceof ScreenOnCriteria)) {
            return false;
        }

        return enabled == ((ScreenOnCriteria) value).enabled;
    }
}
