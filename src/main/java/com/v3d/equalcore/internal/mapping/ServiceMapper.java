package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.GpsCriteria;
import com.v3d.equalcore.internal.tasks.BootTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an GpsCriteria criteria into a BootTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class ServiceMapper {

    /**
     * Gps criteria to StoredTask.
     * @param criteria the Gps criteria to convert to StoredTask
     * @return the StoredTask converted from GpsCriteria
     */
    @NonNull
    public BootTask toStored(@NonNull GpsCriteria criteria) {
        // The four values are passed by position, so keep this order aligned with the BootTask
        // constructor. Swapping neighbouring values of the same type would still compile.
        return new BootTask(criteria.isEnabled(),
            criteria.getCount(),
            criteria.getGpsConfiguration(),
            criteria.isFlag()
        );
    }

    /**
     * StoredTask to Gps Criteria.
     * @param task  the StoredTask to convert into GpsCriteria
     * @param superCriteria the schedule criteria
     * @return the Gps criteria converted from StoredTask
     */
    @NonNull
    public GpsCriteria toScheduled(@NonNull BootTask task, @NonNull ScheduleCriteria superCriteria) {
        // The schedule criteria leads the argument list for GpsCriteria. The remaining values are
        // read from the task in constructor order.
        return new GpsCriteria(superCriteria,
            task.isActive(),
            task.getTaskId(),
            task.getGpsConfiguration(),
            task.isRepeat());
    }
}
