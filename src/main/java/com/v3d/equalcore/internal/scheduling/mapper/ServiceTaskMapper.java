package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingIntervalCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping NetworkCriterion and RoamingIntervalCriteria.
 */
public class ServiceTaskMapper {

    /**
     * Mapping a network criterion model object into a service task object
     * @param criteria object to be converted into a service task object
     * @return service task object
     */
    @NonNull
    public RoamingIntervalCriteria toServiceTask(@NonNull NetworkCriterion criteria) {

        // Only a positive minimum level produces a scheduled criterion; otherwise the default
        // RoamingIntervalCriteria is returned.
        if(criteria.getMinLevel() > 0) {
            // Building criterion
            ScheduleCriteria cri = new ScheduleCriteria();
            // Both the start time and the minimum latency use the same delay, minLevel times 1000.
            // For example, 20 gives a start 20000 ms from now and a latency of 20000 ms.
            cri.setStartTimestamp(System.currentTimeMillis() + criteria.getMinLevel() * 1000);
            cri.setMinimumLatency(criteria.getMinLevel() * 1000);
            cri.setIsExactTimeRequired(false);
            cri.setRequiredNetworkType(1);

            // getFilter() is read three times and must be non-null here. Its active flag and its
            // first and second values are stored as separate fields.
            return new RoamingIntervalCriteria(criteria.isActive(), criteria.getMinLevel(), criteria.getMaxLevel(), criteria.getThresholdLevel(), criteria.getCount(), criteria.getFilter().isActive(), criteria.getFilter().getFirst(), criteria.getFilter().getSecond(), criteria.getRoamingMode(), criteria.getSampleCount(), cri);
        }

        return new RoamingIntervalCriteria();
    }

    /**
     * Mapping RoamingIntervalCriteria to NetworkCriterion
     *
     * @param serviceCriteria RoamingIntervalCriteria object to be converted into NetworkCriterion
     * @return NetworkCriterion
     */
    @NonNull
    public NetworkCriterion toServiceModel(@NonNull RoamingIntervalCriteria serviceCriteria) {
        // The filter is rebuilt as a CounterState from active, first and second, in that order.
        // Roaming settings start from a fresh RoamingSettings, not from any earlier value.
        return new NetworkCriterion(serviceCriteria.isEnabled(), serviceCriteria.getTripInterval(), serviceCriteria.getTestCount(), serviceCriteria.getMeasureInterval(), serviceCriteria.getScanInterval(), new CounterState(serviceCriteria.isGpsEnabled(), serviceCriteria.getLargeTrafficDelay(), serviceCriteria.getSmallTrafficDelay()), new RoamingSettings(), serviceCriteria.getRoamingMode(), serviceCriteria.getOptionalValue());
    }
}
