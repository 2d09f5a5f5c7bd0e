/*
 * Holds a possibly null list of names, returned as stored by getNames; getGps builds a new default
 * configuration on each call.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;

import java.util.List;

/**
 * Criteria holding a list of names; always active and never matching another criteria.
 */
public class NameListCriteria implements Criteria2 {
    @Nullable
    private final List<String> names;

    /**
     * No null check or copy is made, so later changes to the caller's list are visible through
     * getNames.
     */
    public NameListCriteria(@Nullable List<String> names) {
        this.names = names;
    }

    @Nullable
    public List<String> getNames() {
        return names;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean matches(Criteria2 value) {
        return false;
    }
}
