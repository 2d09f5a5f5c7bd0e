/*
 * Holds one KPI event together with a snapshot and a timestamp. The three final fields are set
 * once in the constructor and only read back through the getters, so an instance never changes
 * after it is built.
 */
package com.v3d.equalcore.internal.provider.pending;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

public class PendingEvent {

    @NonNull
    private final EQKpiEventInterface event;

    @NonNull
    private final EQSnapshotKpi snapshot;

    private final long timestamp;

    // Constructeur
    public PendingEvent(@NonNull EQKpiEventInterface event, long timestamp, @NonNull EQSnapshotKpi snapshot) {
        // The fields are stored as passed, with no null checks; @NonNull here is only an
        // annotation.
        this.event = event;
        this.timestamp = timestamp;
        this.snapshot = snapshot;
    }

    // Getters
    @NonNull
    public EQKpiEventInterface getEvent() {
        return event;
    }

    @NonNull
    public EQSnapshotKpi getSnapshot() {
        return snapshot;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
