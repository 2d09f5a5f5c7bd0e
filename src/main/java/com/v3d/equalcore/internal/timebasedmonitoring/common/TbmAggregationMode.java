/*
 * Maps a stored integer to the aggregation period, falling back to hourly.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.common;

/**
 * The period over which the time-based monitoring cubes sum their durations.
 */
public enum TbmAggregationMode {
    HOUR,
    DAY;

    /**
     * @return the mode of the given ordinal, HOUR for an unknown one
     */
    public static TbmAggregationMode getTbmAggregationMode(int mode) {
        // DAY is declared second, so its ordinal is 1: 1 gives DAY, while 0, -1 or 7 give HOUR.
        return mode == DAY.ordinal() ? DAY : HOUR;
    }
}
