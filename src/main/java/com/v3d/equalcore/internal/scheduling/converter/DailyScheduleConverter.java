/*
 * Builds a TbmTaskConfigA from a TbmGpsCriteria, with a schedule set to start one day after the
 * current day's start. The inherited toJobData maps back the other way. A priority of zero or less
 * returns a default-constructed config with no schedule settings.
 */
package com.v3d.equalcore.internal.scheduling.converter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

public class DailyScheduleConverter extends AbstractRequestConverter {

    /**
     * Convert an internal map to a daily scedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public TbmTaskConfigA toJob(@NonNull TbmGpsCriteria criteria) {

        // Priority also works as the switch: a value of 0 or less skips building a schedule.
        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

            // 86,400,000 ms is 24 hours, so the start lies one full day after the value that
            // TimeUtils.truncateToDay returns for the current time.
            long tomorrow = TimeUtils.truncateToDay(System.currentTimeMillis()) + 86400000L;
            scheduleCriteria.setStartTimestamp(tomorrow);
            // Exact timing and doze permission are both set here; the minimum-latency converter
            // sets neither of them to true.
            scheduleCriteria.setIsExactTimeRequired(true);
            scheduleCriteria.setDozeAuthorized(true);
            scheduleCriteria.setRequiredNetworkType(0);

            // The fixed 2 here is where the minimum-latency converter passes 1. Priority is passed
            // on as well as gating the branch above.
            return new TbmTaskConfigA(criteria.isActive(),
                    2,
                    criteria.getKpiMap(),
                    criteria.getPriority(),
                    criteria.getGpsConfiguration(),
                    criteria.getLimit(),
                    criteria.getCollectMode(),
                    scheduleCriteria);

        } else {
            return new TbmTaskConfigA();
        }
    }
}
