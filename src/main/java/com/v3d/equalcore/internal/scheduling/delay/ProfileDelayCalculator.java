package com.v3d.equalcore.internal.scheduling.delay;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.utils.TimeUtils;

/**
 * Calculates time to wait before schedule jobs
 */
public class ProfileDelayCalculator {

    /**
     * Calulates delay
     *
     * @return delay
     */
    public long calculateDelay(@NonNull TbmTaskConfigB criteria) {

        // Sample count 1 reads index as seconds. Sample count 2 waits until the next day. Anything
        // else waits 0.
        switch (criteria.getSampleCount()) {

            case 1:
                // Transform it from seconds to ms
                return criteria.getIndex() * 1000L;

            case 2:
                // The remaining time until one day after the truncated current day, never a fixed
                // 24 h.
                long tomorrow = TimeUtils.truncateToDay(System.currentTimeMillis()) + 86400000L;
                return tomorrow - System.currentTimeMillis();

            default:
                return 0;
        }
    }
}
