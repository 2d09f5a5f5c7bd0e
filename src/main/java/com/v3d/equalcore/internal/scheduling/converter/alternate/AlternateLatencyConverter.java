/*
 * Converts in both directions between GpsCriterion and KpiCriteria. toJob builds a KpiCriteria
 * with a minimum-latency schedule taken from the priority in seconds, or a default KpiCriteria
 * when priority is 0 or less. toJobData builds a GpsCriterion back from four KpiCriteria values.
 */
package com.v3d.equalcore.internal.scheduling.converter.alternate;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scheduling.criteria.KpiCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class AlternateLatencyConverter extends AbstractAlternateConverter {

    /**
     * Convert an internal map to a minimum latency schedule
     *
     * @param criteria the source map
     * @return new schedule
     */
    @NonNull
    public KpiCriteria toJob(@NonNull GpsCriterion criteria) {

        if (criteria.getPriority() > 0) {
            ScheduleCriteria scheduleCriteria = new ScheduleCriteria();
            // Seconds to milliseconds: a priority of 30 gives 30,000 ms. Exact timing is not
            // required.
            scheduleCriteria.setMinimumLatency(criteria.getPriority() * 1000);
            scheduleCriteria.setIsExactTimeRequired(false);

            scheduleCriteria.setRequiredNetworkType(0);

            // Passes 1 where the alternate daily converter passes 2.
            return new KpiCriteria(criteria.isActive(),
                    1,
                    criteria.getKpiHandlers(),
                    criteria.getPriority(),
                    criteria.getGpsConfiguration(),
                    scheduleCriteria);

        } else {
            return new KpiCriteria();
        }
    }

    @NonNull
    public GpsCriterion toJobData(@NonNull KpiCriteria criteria){

        // Copies four values straight across with no checks, and uses no schedule settings.
        return new GpsCriterion(
                criteria.isFlag(),
                criteria.getGpsConfiguration(),
                criteria.getSequence(),
                criteria.getEvents());
    }
}
