/*
 * Converts between HandsFreeConfig and TimerCriteria. A positive interval yields a task that may
 * start after that many seconds; anything else gives an empty TimerCriteria.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping HandsFreeConfig and TimerCriteria
 */
public class NetworkTaskConverter {

    /**
     * Mapping the HandsFreeConfig model to TimerCriteria
     * @return TimerCriteria
     */
    @NonNull
    public TimerCriteria toNetworkTask(@NonNull HandsFreeConfig model) {

        if(model.getInterval() > 0) {

            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            // Example: an interval of 300 gives 300000 ms of minimum latency.
            criteria.setMinimumLatency(model.getInterval() * 1000);
            criteria.setIsExactTimeRequired(false);
            criteria.setRequiredNetworkType(0);

            // The third argument is the fixed value 100, while NetworkTaskMapper passes 200 in the
            // same place.
            return new TimerCriteria(model.isActive(), model.isEnabled(), 100, model.getInterval(), model.getTimeout(), model.getLimit(), criteria);
        }

        return new TimerCriteria();
    }

    /**
     * Mapping the TimerCriteria to HandsFreeConfig model
     * @return HandsFreeConfig
     */
    @NonNull
    public HandsFreeConfig toNetworkModel(@NonNull TimerCriteria criteria) {
        // getLimit is not read here, and the ScheduleCriteria is dropped.
        return new HandsFreeConfig(criteria.isStartImmediately(), criteria.isFromFilterTime(), criteria.getCount(), criteria.getInterval(), criteria.getTimeout());
    }
}
