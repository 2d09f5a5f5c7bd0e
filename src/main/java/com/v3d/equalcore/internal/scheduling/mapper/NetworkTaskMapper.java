/*
 * Turns a HandsFreeConfig with a positive interval into a TimerCriteria scheduled one day past the
 * truncated current day. It requires an exact time and allows running in doze. This class has no
 * reverse mapping.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

/**
 * Class mapping HandsFreeConfig to TimerCriteria starting the next day
 */
public class NetworkTaskMapper {

    /**
     * Mapping the HandsFreeConfig model to TimerCriteria
     * @return TimerCriteria
     */
    @NonNull
    public TimerCriteria toNetworkTask(@NonNull HandsFreeConfig model) {

        // The interval only gates the mapping and is copied into the task. Unlike
        // NetworkTaskConverter, it does not set the timing.
        if(model.getInterval() > 0) {

            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            criteria.setStartTimestamp(TimeUtils.truncateToDay(System.currentTimeMillis()) + 1000L * 60 * 60 * 24);
            criteria.setIsExactTimeRequired(true);
            criteria.setDozeAuthorized(true);
            criteria.setRequiredNetworkType(0);

            // Passes the fixed value 200 where NetworkTaskConverter passes 100.
            return new TimerCriteria(model.isActive(), model.isEnabled(), 200, model.getInterval(), model.getTimeout(), model.getLimit(), criteria);
        }

        return new TimerCriteria();
    }
}
