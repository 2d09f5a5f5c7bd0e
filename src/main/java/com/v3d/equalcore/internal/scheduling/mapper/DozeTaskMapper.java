/*
 * Turns an active CallConfig into an ExtendedCriteria set to start one day after the truncated
 * current day. It requires an exact time and allows running during doze. An inactive profile gives
 * an empty ExtendedCriteria.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.TimeUtils;

/**
 * Class mapping CallConfig to ExtendedCriteria starting the next day
 */
public class DozeTaskMapper extends ScheduleCriteriaMapper {

    /**
     * Mapping the CallConfig to ExtendedCriteria
     *
     * @return ExtendedCriteria
     */
    @NonNull
    public ExtendedCriteria toMeasurement(@NonNull CallConfig profile) {

        if(profile.isActive()) {

            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            // Adds 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, to the value
            // TimeUtils.truncateToDay returns for the current time.
            criteria.setStartTimestamp(TimeUtils.truncateToDay(System.currentTimeMillis()) + 1000L * 60 * 60 * 24);
            // Unlike the aligned and delayed mappers, this one asks for an exact start time and
            // authorizes running in doze.
            criteria.setIsExactTimeRequired(true);
            criteria.setDozeAuthorized(true);
            criteria.setRequiredNetworkType(0);

            return new ExtendedCriteria(criteria, profile.isActive(), 2, profile.getTimeout(), profile.getPingInterval(), profile.getMaxRetries(), profile.getThreshold(), profile.getWindow(), profile.isReportEnabled(), profile.isVerbose(), profile.isSecure(), profile.getHosts(), profile.getPriority());
        }

        return new ExtendedCriteria();
    }
}
