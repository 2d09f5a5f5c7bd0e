/*
 * Base for the CallConfig mappers in this package (aligned, delayed and doze), which each add
 * toMeasurement. The shared part rebuilds a CallConfig from an ExtendedCriteria.
 */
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
        // Eleven values are copied by position. The ScheduleCriteria built by the subclass is not
        // passed to CallConfig.
        return new CallConfig(mapping.isEnabled(), mapping.getGpsCycles(), mapping.getGpsPingCount(), mapping.getMinDistance(), mapping.getSendTiming(), mapping.getWifiPingCount(), mapping.isNetworkLocation(), mapping.isGpsLocation(), mapping.isFusedLocation(), mapping.getNames(), mapping.getLimit());
    }
}
