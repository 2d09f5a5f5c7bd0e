package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.KpiCriteria;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.BatteryTaskConfig;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an KpiCriteria  criteria into a BatteryTaskConfig and vice versa.
 * It is a straight auto-mapping.
 */
public class SpeedMapper {

    /**
     * Kpi criteria to StoredTask.
     * @param criteria the Kpi criteria to convert to StoredTask
     * @return the StoredTask converted from KpiCriteria
     */
    @NonNull
    public BatteryTaskConfig toStored(@NonNull KpiCriteria criteria) {
        // BatteryTaskConfig receives five values by position, with the criteria flag first and the
        // events last. Keep the order matching the constructor.
        return new BatteryTaskConfig(criteria.isFlag(),
            criteria.getCount(),
            criteria.getGpsConfiguration(),
            criteria.getSequence(),
            criteria.getEvents());
    }

    /**
     * StoredTask to Kpi  Criteria.
     * @param task  the StoredTask to convert into KpiCriteria
     * @param superCriteria the schedule criteria
     * @return the Kpi criteria converted from StoredTask
     */
    @NonNull
    public KpiCriteria toScheduled(@NonNull BatteryTaskConfig task, @NonNull ScheduleCriteria superCriteria) {
        // KpiCriteria is built from the task's enabled flag, id, events, interval and GPS
        // configuration, with the schedule criteria last.
        return new KpiCriteria(task.isEnabled(),
            task.getId(),
            task.getEvents(),
            task.getInterval(),
            task.getGpsConfiguration(),
            superCriteria);
    }
}
