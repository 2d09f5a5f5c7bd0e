/*
 * Turns a CallConfig into an ExtendedCriteria that may run once its timeout, in seconds, has
 * passed, with no exact time required. A timeout of zero or less gives an empty ExtendedCriteria.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping CallConfig to ExtendedCriteria delayed by the timeout
 */
public class DelayedTaskMapper extends ScheduleCriteriaMapper {

    /**
     * Mapping the CallConfig to ExtendedCriteria
     *
     * @return ExtendedCriteria
     */
    @NonNull
    public ExtendedCriteria toMeasurement(@NonNull CallConfig profile) {

        // The check is on the timeout, not on isActive. An inactive profile with a positive
        // timeout is still mapped and carries its false active flag. Example: a timeout of 45
        // gives a minimum latency of 45000 ms.
        if(profile.getTimeout() > 0) {

            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            criteria.setMinimumLatency(profile.getTimeout() * 1000);
            criteria.setIsExactTimeRequired(false);
            criteria.setRequiredNetworkType(0);

            return new ExtendedCriteria(criteria, profile.isActive(), 1, profile.getTimeout(), profile.getPingInterval(), profile.getMaxRetries(), profile.getThreshold(), profile.getWindow(), profile.isReportEnabled(), profile.isVerbose(), profile.isSecure(), profile.getHosts(), profile.getPriority());
        }

        return new ExtendedCriteria();
    }
}
