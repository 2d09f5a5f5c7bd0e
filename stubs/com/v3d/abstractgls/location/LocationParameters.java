// Stand-in for the measurement SDK's location services library (com.v3d.abstractgls), not served by any registry.
package com.v3d.abstractgls.location;

import androidx.annotation.NonNull;

/**
 * Priority and interval (ms) of a location update request.
 */
public class LocationParameters {

    public enum Priority {
        HIGH_ACCURACY,
        BALANCED_POWER_ACCURACY
    }

    @NonNull
    private final Priority priority;
    private final long interval;

    public LocationParameters(@NonNull Priority priority, long interval) {
        this.priority = priority;
        this.interval = interval;
    }

}
