/*
 * Builds a TbmTaskConfigB from a TbmGpsCounterCriteria, with a schedule set to start one day after
 * the current day's start. A priority of zero or less returns a default-constructed config, and
 * the inherited toJobData maps back the other way.
 */
package com.v3d.equalcore.internal.scheduling.converter.variant;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

public class VariantDailyConverter extends AbstractVariantConverter {

    /**
     * Convert an internal map to a daily scedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public TbmTaskConfigB toJob(@NonNull TbmGpsCounterCriteria criteria) {

        // A priority of 0 or less skips building a schedule.
        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

            // Adds 86,400,000 ms (24 h) to the value that TimeUtils.truncateToDay returns for now.
            // Exact timing and doze permission are then both set.
            long tomorrow = TimeUtils.truncateToDay(System.currentTimeMillis()) + 86400000L;
            scheduleCriteria.setStartTimestamp(tomorrow);
            scheduleCriteria.setIsExactTimeRequired(true);
            scheduleCriteria.setDozeAuthorized(true);
            scheduleCriteria.setRequiredNetworkType(0);

            // The fixed 2 here is where the variant latency converter passes 1.
            return new TbmTaskConfigB(criteria.isActive(),
                    2,
                    criteria.getKpiMap(),
                    criteria.getPriority(),
                    criteria.getGpsConfiguration(),
                    criteria.getLimit(),
                    criteria.getCollectMode(),
                    scheduleCriteria);

        } else {
            return new TbmTaskConfigB();
        }
    }
}
