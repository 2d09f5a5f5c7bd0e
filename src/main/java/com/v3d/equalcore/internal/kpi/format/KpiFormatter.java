/*
 * Defines the base for KPI formatters: each one keeps an event type and an optional set of event
 * types, and a subclass supplies format to turn one KPI event into a string.
 */
package com.v3d.equalcore.internal.kpi.format;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.util.HashSet;

public abstract class KpiFormatter {

    @NonNull
    private final EQKpiEvents events;

    @Nullable
    private final HashSet<EQKpiEvents> eventSet;

    public KpiFormatter(@NonNull EQKpiEvents events, @Nullable HashSet<EQKpiEvents> eventSet) {
        this.events = events;
        this.eventSet = eventSet;
    }

    @NonNull
    public EQKpiEvents getEvents() {
        return events;
    }

    @Nullable
    public HashSet<EQKpiEvents> getEventSet() {
        return eventSet;
    }

    /**
     * Implementations may return null when no text applies, as MappedKpiFormatter does.
     */
    public abstract String format(EQKpiEventInterface event);
}
