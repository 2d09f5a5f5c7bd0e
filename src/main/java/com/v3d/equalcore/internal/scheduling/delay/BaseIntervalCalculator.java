/*
 * Maps the count of an ExtendedCriteria to a delay in milliseconds: a fixed ten minutes, a number
 * of seconds taken from the criteria, one day, or zero.
 */
package com.v3d.equalcore.internal.scheduling.delay;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;

/**
 * Calculates time to wait before schedule tasks
 */
public class BaseIntervalCalculator {

    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private static final int DELAY_TASK_10_MINUTE = 10 * 60 * 1000;

    /**
     * Calulates delay
     *
     * @return delay
     */
    public long calculateDelay(@NonNull ExtendedCriteria baseCriteria) {

        // Count values other than 0, 1 and 2, including negative ones, fall to the default case.
        switch (baseCriteria.getCount()) {

            case 0:
                return DELAY_TASK_10_MINUTE;
            case 1:
                // Seconds to milliseconds: a gpsCycles value of 30 gives 30,000 ms.
                return baseCriteria.getGpsCycles() * 1000L;
            case 2:
                // This is a fixed 24 hours, unlike the daily calculators, which measure the time
                // left until the next day's start.
                return 86400000L;

            // A delay of zero for any unrecognised count.
            default:
                return 0L;
        }
    }
}
