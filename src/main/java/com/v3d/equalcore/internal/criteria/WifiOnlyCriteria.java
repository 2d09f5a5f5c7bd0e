/*
 * Uses one boolean as the criterion's active state; getGps returns a new default configuration
 * each call, and matches holds only for another WifiOnlyCriteria carrying the same boolean.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

/**
 * Wifi Only Criteria
 *
 */
public class WifiOnlyCriteria implements Criteria2 {
    private final boolean enabled;

    public WifiOnlyCriteria() {
        this(false);
    }

    public WifiOnlyCriteria(boolean enabled) {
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
        // A different criterion type fails even if its flag is equal.
        if (!(value instanceof WifiOnlyCriteria)) {
            return false;
        }

        return enabled == ((WifiOnlyCriteria) value).enabled;
    }
}
