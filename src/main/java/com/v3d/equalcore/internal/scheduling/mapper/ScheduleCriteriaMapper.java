package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;

/**
 * Base class mapping ExtendedCriteria to CallConfig
 */
public abstract class ScheduleCriteriaMapper {

    /**
     * Mapping the ExtendedCriteria to CallConfig
     *
     * @return CallConfig
     */
    @NonNull
    public CallConfig toCallConfig(@NonNull ExtendedCriteria mapping) {
        // Values are copied by position, so the getter order must match the CallConfig
        // constructor's parameter order. The ScheduleCriteria inside the mapping is not carried
        // over.
        return new CallConfig(mapping.isEnabled(), mapping.getTimeout(), mapping.getPingInterval(), mapping.getMaxRetries(), mapping.getThreshold(), mapping.getWindow(), mapping.isReportEnabled(), mapping.isVerbose(), mapping.isSecure(), mapping.getNames(), mapping.getLimit());
    }
}
