/*
 * Builds a KpiCriteria from a GpsCriterion, with a schedule set to start one day after the current
 * day's start. A priority of zero or less returns a default-constructed KpiCriteria, and unlike
 * the non-alternate converters no limit or collect mode is passed.
 */
package com.v3d.equalcore.internal.scheduling.converter.alternate;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scheduling.criteria.KpiCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

public class AlternateDailyConverter extends AbstractAlternateConverter {

    /**
     * Convert an internal map to a daily scedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public KpiCriteria toJob(@NonNull GpsCriterion criteria) {

        // A priority of 0 or less skips the schedule completely.
        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

            // Adds 86,400,000 ms (24 h) to the value that TimeUtils.truncateToDay returns for now.
            long tomorrow = TimeUtils.truncateToDay(System.currentTimeMillis()) + 86400000L;
            scheduleCriteria.setStartTimestamp(tomorrow);
            scheduleCriteria.setIsExactTimeRequired(true);
            scheduleCriteria.setDozeAuthorized(true);
            scheduleCriteria.setRequiredNetworkType(0);

            // The fixed 2 here is where the alternate latency converter passes 1.
            return new KpiCriteria(criteria.isActive(),
                    2,
                    criteria.getKpiHandlers(),
                    criteria.getPriority(),
                    criteria.getGpsConfiguration(),
                    scheduleCriteria);

        } else {
            return new KpiCriteria();
        }
    }
}
