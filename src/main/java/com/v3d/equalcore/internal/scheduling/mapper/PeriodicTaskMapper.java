package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.UrlCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping UrlRangeCriteria to UrlCriteria.
 */
public class PeriodicTaskMapper {

    /**
     * Mapping UrlRangeCriteria to UrlCriteria
     *
     * @param dbCriteria UrlRangeCriteria object to be converted into UrlCriteria object
     * @return UrlCriteria
     */
    @NonNull
    public UrlCriteria toPeriodicTask(@NonNull UrlRangeCriteria dbCriteria) {

        // Building criterion
        ScheduleCriteria criteria = new ScheduleCriteria();
        // There is no guard on getMin(), so every input is scheduled and the value is scaled as
        // is; 30 gives 30000. getMax() is stored but does not affect the schedule.
        criteria.setMinimumLatency(dbCriteria.getMin() * 1000);
        criteria.setIsExactTimeRequired(false);
        criteria.setRequiredNetworkType(1);

        return new UrlCriteria(criteria, dbCriteria.isActive(), dbCriteria.getMin(), dbCriteria.getMax(), dbCriteria.getUrl());
    }
}
