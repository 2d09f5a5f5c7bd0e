package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.RatTaskConfig;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an TbmTaskConfigB criteria into a RatTaskConfig and vice-versa.
 * It is a straight auto-mapping.
 */
public class ImageMapper {

    /**
     * Tbm criteria to StoredTask.
     * @param criteria the Tbm criteria to convert to StoredTask
     * @return the StoredTask converted from TbmTaskConfigB
     */
    @NonNull
    public RatTaskConfig toStored(@NonNull TbmTaskConfigB criteria) {
        // Seven values are passed by position into RatTaskConfig, from the enabled flag to the KPI
        // events. The order must match the constructor.
        return new RatTaskConfig(criteria.isEnabled(),
            criteria.getSampleCount(),
            criteria.getGpsConfiguration(),
            criteria.getIndex(),
            criteria.getMaxDuration(),
            criteria.getCollectMode(),
            criteria.getKpiEvents());
    }

    /**
     * StoredTask to Tbm Criteria.
     * @param task  the StoredTask to convert into TbmTaskConfigB
     * @param superCriteria the schedule criteria
     * @return the Tbm criteria converted from StoredTask
     */
    @NonNull
    public TbmTaskConfigB toScheduled(@NonNull RatTaskConfig task, @NonNull ScheduleCriteria superCriteria) {
        // TbmTaskConfigB takes the schedule criteria last. The limit sits between the GPS
        // configuration and the collect mode.
        return new TbmTaskConfigB(task.isEnabled(),
            task.getId(),
            task.getEvents(),
            task.getInterval(),
            task.getGpsConfiguration(),
            task.getLimit(),
            task.getCollectMode(),
            superCriteria);
    }

}
