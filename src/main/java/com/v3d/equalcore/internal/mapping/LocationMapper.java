package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.tasks.MessageTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an RoamingCriteria criteria into a MessageTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class LocationMapper {


    /**
     * Roaming criteria to StoredTask.
     * @param criteria the Roaming criteria to convert to StoredTask
     * @return the StoredTask converted from RoamingCriteria
     */
    @NonNull
    public MessageTask toStored(@NonNull RoamingCriteria criteria) {
        // Three of the five MessageTask arguments are flags. Their order must match the
        // constructor, because a swap would not be caught at compile time.
        return new MessageTask(criteria.isEnabled(),
            criteria.isRoamingAllowed(),
            criteria.getValue(),
            criteria.isTriggerMode(),
            criteria.getRoamingMode());
    }

    /**
     * StoredTask to Roaming Criteria.
     * @param task  the StoredTask to convert into RoamingCriteria
     * @param superCriteria the schedule criteria
     * @return the Roaming criteria converted from StoredTask
     */
    @NonNull
    public RoamingCriteria toScheduled(@NonNull MessageTask task, @NonNull ScheduleCriteria superCriteria) {
        // The task id sits between the retry flag and the receipt flag, and the schedule criteria
        // is the last argument.
        return new RoamingCriteria(task.isActive(),
            task.isRetry(),
            task.getTaskId(),
            task.isSendReceipt(),
            task.getRoamingMode(),
            superCriteria);
    }

}
