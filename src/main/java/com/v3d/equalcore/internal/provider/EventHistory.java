package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * @param <T> Type of {@link TimeRange} stored in the history
 * Base interface to define Event History for KPI Providers
 */
public interface EventHistory<T extends EventHistory.TimeRange> {

    /**
     * Sub interface to represents all Event Ranges
     */
    interface TimeRange {

        /**
         * Obtain the {@link TimeRange} start time
         * @return Time at which this Range start
         */
        long getStartTime();

        /**
         * Obtain the {@link TimeRange} end time
         * @return Time at which this Range end
         */
        long getEndTime();
    }

    /**
     * Duplicates the specified range of events as a list
     * @param start Start time to consider
     * @param end End time to consider
     * @return Array list of {@link TimeRange} copied from the history
     */
    @NonNull ArrayList<T> getEventsBetween(long start, long end);

    /**
     * Reset the history
     */
    void reset();

    /**
     * Clear the history
     */
    void clearHistory();
}
