/*
 * Converts in both directions between the GpsFlagCriteria model and the GpsCriteria schedule task.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.GpsCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping GpsFlagCriteria and GpsCriteria
 */
public class EventTaskMapper {

    /**
     * Mapping the GpsFlagCriteria model to GpsCriteria
     * @return GpsCriteria
     */
    @NonNull
    public GpsCriteria toEventTask(@NonNull GpsFlagCriteria model) {

       // The level is used as a delay in seconds: level 10 gives 10000 ms, and zero or below gives
       // an empty GpsCriteria. No network type is set here, so it stays at the ScheduleCriteria
       // default.
       if(model.getLevel() > 0) {
           // Building criterion
           ScheduleCriteria criteria = new ScheduleCriteria();
           criteria.setMinimumLatency(model.getLevel() * 1000);
           criteria.setIsExactTimeRequired(false);

           return new GpsCriteria(criteria, model.isEnabled(), model.getLevel(), model.getGpsConfig(), model.isFlag());
       }

       return new GpsCriteria();
    }

    /**
     * Mapping the GpsCriteria to GpsFlagCriteria model
     * @return GpsFlagCriteria
     */
    @NonNull
    public GpsFlagCriteria toEventModel(@NonNull GpsCriteria criteria) {
        // Passes getCount where the forward mapping took the level. The ScheduleCriteria is not
        // carried back.
        return new GpsFlagCriteria(criteria.isEnabled(), criteria.getCount(), criteria.isFlag(), criteria.getGpsConfiguration());
    }
}
