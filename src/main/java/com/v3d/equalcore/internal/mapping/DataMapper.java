package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.DatTaskConfig;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an TbmTaskConfigA criteria into a DatTaskConfig and vice-versa.
 * It is a straight auto-mapping.
 */
public class DataMapper {

    /**
     * Tbm criteria to StoredTask.
     * @param criteria the Tbm criteria to convert to StoredTask
     * @return the StoredTask converted from TbmTaskConfigA
     */
    @NonNull
    public DatTaskConfig toStored(@NonNull TbmTaskConfigA criteria) {
        // Seven values are passed by position into DatTaskConfig, from the enabled flag to the KPI
        // events. The order must match the constructor.
        return new DatTaskConfig(criteria.isEnabled(),
            criteria.getSampleCount(),
            criteria.getGpsConfiguration(),
            criteria.getIndex(),
            criteria.getMaxDuration(),
            criteria.getCollectMode(),
            criteria.getKpiEvents());
    }

    /**
     * StoredTask to Tbm Criteria.
     * @param task  the StoredTask to convert into TbmTaskConfigA
     * @param superCriteria the schedule criteria
     * @return the Tbm criteria converted from StoredTask
     */
    @NonNull
    public TbmTaskConfigA toScheduled(@NonNull DatTaskConfig task, @NonNull ScheduleCriteria superCriteria) {
        // TbmTaskConfigA takes the schedule criteria last. The limit sits between the GPS
        // configuration and the collect mode.
        return new TbmTaskConfigA(task.isEnabled(),
            task.getId(),
            task.getEvents(),
            task.getInterval(),
            task.getGpsConfiguration(),
            task.getLimit(),
            task.getCollectMode(),
            superCriteria);
    }

}
