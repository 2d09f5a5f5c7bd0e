/*
 * Keeps one pending event per KPI event type in a single, lazily created instance. getInstance,
 * putEvent and getEvent are all synchronized, so every thread works on the same map and sees a
 * consistent state.
 */
package com.v3d.equalcore.internal.provider.pending;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.HashMap;
import java.util.Map;

public class PendingEventRegistry {
    private final Map<EQKpiEvents, PendingEvent> pendingEvents = new HashMap<>();
    private static PendingEventRegistry instance;

    private PendingEventRegistry(){}

    public synchronized static PendingEventRegistry getInstance() {
        if(instance == null) {
            instance = new PendingEventRegistry();
        }

        return instance;
    }

    /**
     * A later put for the same key replaces the earlier entry. Putting null makes getEvent return
     * null, the same result as for a key that was never stored.
     */
    public synchronized void putEvent(@NonNull EQKpiEvents event, @Nullable PendingEvent pendingEvent) {
        pendingEvents.put(event, pendingEvent);
    }

    @Nullable
    public synchronized PendingEvent getEvent(@NonNull EQKpiEvents event) {
        return pendingEvents.get(event);
    }
}
