package com.v3d.equalcore.internal.provider;

import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

/**
 * @param <T> Type of {@link EQKpiEventInterface} contained in this class
 */
public interface FilterableEventSource<T extends EQKpiEventInterface> {

    /**
     * Filter deciding whether an event is accepted
     */
    interface EventFilter<EventContainer> {
        boolean accept(EventContainer eventContainer);
    }

    /**
     * Installs a filter over T; accept returns true for the events to keep.
     */
    void applyFilter(EventFilter<T> filter);

}
