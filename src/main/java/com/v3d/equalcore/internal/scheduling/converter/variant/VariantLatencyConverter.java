/*
 * Builds a TbmTaskConfigB from a TbmGpsCounterCriteria, with a schedule that waits at least the
 * priority, read as seconds. A priority of zero or less returns a default-constructed config, and
 * the inherited toJobData maps back the other way.
 */
package com.v3d.equalcore.internal.scheduling.converter.variant;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class VariantLatencyConverter extends AbstractVariantConverter {

    /**
     * Convert an internal map to a minimum latency schedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public TbmTaskConfigB toJob(@NonNull TbmGpsCounterCriteria criteria) {

        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

            // Priority is treated as seconds, so 45 gives 45,000 ms. Unlike the daily variant, no
            // start timestamp or doze flag is set.
            scheduleCriteria.setMinimumLatency(criteria.getPriority() * 1000);
            scheduleCriteria.setIsExactTimeRequired(false);
            scheduleCriteria.setRequiredNetworkType(0);

            // Passes 1 where the daily variant passes 2.
            return new TbmTaskConfigB(criteria.isActive(),
                    1,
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
