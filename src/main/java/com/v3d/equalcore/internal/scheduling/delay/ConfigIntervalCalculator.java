package com.v3d.equalcore.internal.scheduling.delay;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

/**
 * Calculates time to wait before schedule tasks
 */
public class ConfigIntervalCalculator {

    /**
     * Calulates delay
     *
     * @return delay
     */
    public long calculateDelay(@NonNull TimerCriteria timerCriteria) {

        // A limit of 100 reads count as seconds. A limit of 200 waits until the next day. Anything
        // else waits 0.
        switch (timerCriteria.getLimit()) {
            case 100:
                // Transform it from seconds to ms
                return timerCriteria.getCount() * 1000L;

            case 200:
                // The remaining time until one day after the truncated current day, so it shrinks
                // as the day passes.
                long tomorrow = TimeUtils.truncateToDay(System.currentTimeMillis()) + 86400000L;
                return tomorrow - System.currentTimeMillis();

            default:
                return 0;
        }
    }
}
