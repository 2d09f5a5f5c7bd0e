/*
 * Builds a TbmTaskConfigA from a TbmGpsCriteria, with a schedule that waits at least the priority,
 * read as seconds. A priority of zero or less returns a default-constructed config, and the
 * inherited toJobData maps back the other way.
 */
package com.v3d.equalcore.internal.scheduling.converter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class MinimumLatencyConverter extends AbstractRequestConverter {

    /**
     * Convert an internal map to a minimum latency schedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public TbmTaskConfigA toJob(@NonNull TbmGpsCriteria criteria) {

        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

            // Priority is treated as seconds, so a priority of 90 gives a minimum latency of
            // 90,000 ms.
            scheduleCriteria.setMinimumLatency(criteria.getPriority() * 1000);
            // Unlike the daily converter, no start timestamp or doze flag is set here, and exact
            // timing is not required.
            scheduleCriteria.setIsExactTimeRequired(false);

            scheduleCriteria.setRequiredNetworkType(0);
            // Passes 1 where the daily converter passes 2, and otherwise copies the same criteria
            // values.
            return new TbmTaskConfigA(
                    criteria.isActive(),
                    1,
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
