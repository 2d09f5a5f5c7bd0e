/*
 * Pairs an active flag with an integer count; matches succeeds only against another CountCriteria
 * whose active flag and count are both equal, and getGps returns a new default GPS configuration
 * each time.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class CountCriteria implements Criteria2 {
    private final boolean active;
    private final int count;

    public CountCriteria() {
        // Defaults to inactive with a count of zero.
        this(false, 0);
    }

    public CountCriteria(boolean active, int count) {
        this.active = active;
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

    public int getCount() {
        return count;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof CountCriteria)) {
            return false;
        }
        CountCriteria _value = (CountCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        // Example: CountCriteria(true, 3) against CountCriteria(true, 4) fails here.
        if (this.count != _value.count) {
            return false;
        }

        return true;
    }
}
