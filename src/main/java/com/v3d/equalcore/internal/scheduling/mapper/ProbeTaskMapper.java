/*
 * Converts between two types that are both named RoamingCriteria. One is the scenario model
 * imported here. The other is the scheduling task, written out with its full package name to tell
 * the two apart.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping RoamingCriteria and ProbeCriteria.
 */
public class ProbeTaskMapper {

    /**
     * Mapping RoamingCriteria to ProbeCriteria
     *
     * @return ProbeCriteria object
     */
    @NonNull
    public com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria toProbeTask(@NonNull RoamingCriteria criteria) {

        // The code is used as a delay in seconds: code 15 gives a minimum latency of 15000 ms.
        // Zero or below gives an empty scheduling RoamingCriteria.
        if(criteria.getCode() > 0) {

            // Building criterion
            ScheduleCriteria cri = new ScheduleCriteria();
            cri.setMinimumLatency(criteria.getCode() * 1000);
            cri.setIsExactTimeRequired(false);
            cri.setRequiredNetworkType(1);
            return new com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria(criteria.isActive(), criteria.isFlagD(), criteria.getCode(), criteria.isFlagC(), criteria.getMode(), cri);
        }

        return new com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria();
    }

    /**
     * Mapping ProbeCriteria to RoamingCriteria
     *
     * @param probeTask ProbeCriteria object to be converted into RoamingCriteria
     * @return RoamingCriteria
     */
    @NonNull
    public RoamingCriteria toProbeModel(@NonNull com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria probeTask) {
        // Reads five getters of the task and leaves its ScheduleCriteria behind.
        return new RoamingCriteria(probeTask.isEnabled(), probeTask.isRoamingAllowed(), probeTask.getValue(), probeTask.isTriggerMode(), probeTask.getRoamingMode());
    }
}
