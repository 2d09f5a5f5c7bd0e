package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.profile.settings.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.ProbeCriteria;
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
    public ProbeCriteria toProbeTask(@NonNull RoamingCriteria criteria) {

        // Requires a positive code; anything else yields the default ProbeCriteria with no
        // schedule.
        if(criteria.getCode() > 0) {

            // Building criterion
            ScheduleCriteria cri = new ScheduleCriteria();
            // The latency is the code times 1000, so 15 gives 15000. The unscaled code is also
            // stored in the criteria.
            cri.setMinimumLatency(criteria.getCode() * 1000);
            cri.setIsExactTimeRequired(false);
            cri.setRequiredNetworkType(1);
            return new ProbeCriteria(criteria.isActive(), criteria.isEnabled(), criteria.getCode(), criteria.isAllowed(), criteria.getMode(), cri);
        }

        return new ProbeCriteria();
    }

    /**
     * Mapping ProbeCriteria to RoamingCriteria
     *
     * @param probeTask ProbeCriteria object to be converted into RoamingCriteria
     * @return RoamingCriteria
     */
    @NonNull
    public RoamingCriteria toProbeModel(@NonNull ProbeCriteria probeTask) {
        // The ScheduleCriteria is not part of the model and is dropped here.
        return new RoamingCriteria(probeTask.isActive(), probeTask.isEnabled(), probeTask.getValue(), probeTask.isAllowed(), probeTask.getRoamingMode());
    }
}
