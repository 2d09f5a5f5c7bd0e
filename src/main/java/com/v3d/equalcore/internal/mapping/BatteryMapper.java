package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.RoamingModeCriteria;
import com.v3d.equalcore.internal.tasks.TicketTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an RoamingModeCriteria criteria into a TicketTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class BatteryMapper {


    /**
     * RoamingMode criteria to StoredTask.
     * @param criteria the RoamingMode criteria to convert to StoredTask
     * @return the StoredTask converted from RoamingModeCriteria
     */
    @NonNull
    public TicketTask toStored(@NonNull RoamingModeCriteria criteria) {
        // Four values are passed by position into TicketTask. The active and send-copy flags are
        // separated only by the count, so keep the order aligned with the constructor.
        return new TicketTask(criteria.isEnabled(),
            criteria.getCount(),
            criteria.isTrackOngoing(),
            criteria.getRoamingMode());
    }

    /**
     * StoredTask to Roaming Mode Criteria.
     * @param task  the StoredTask to convert into RoamingModeCriteria
     * @param superCriteria the schedule criteria
     * @return the Roaming Mode criteria converted from StoredTask
     */
    @NonNull
    public RoamingModeCriteria toScheduled(@NonNull TicketTask task, @NonNull ScheduleCriteria superCriteria) {
        // The task id follows the active flag, and the schedule criteria is the last argument of
        // RoamingModeCriteria.
        return new RoamingModeCriteria(task.isActive(),
            task.getTaskId(),
            task.isSendCopy(),
            task.getRoamingMode(),
            superCriteria);
    }

}
