package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.tasks.HandsFreeTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an TimerCriteria criteria into a HandsFreeTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class NetworkMapper {


    /**
     * Timer criteria to StoredTask.
     * @param criteria the Timer criteria to convert to StoredTask
     * @return the StoredTask converted from TimerCriteria
     */
    @NonNull
    public HandsFreeTask toStored(@NonNull TimerCriteria criteria) {
        // Six values are passed by position into HandsFreeTask. The enabled and muted flags sit
        // next to each other, so swapping them would still compile.
        return new HandsFreeTask(criteria.isStartImmediately(),
            criteria.isFromFilterTime(),
            criteria.getLimit(),
            criteria.getCount(),
            criteria.getInterval(),
            criteria.getTimeout());
    }

    /**
     * StoredTask to Timer Criteria.
     * @param task  the StoredTask to convert into TimerCriteria
     * @param superCriteria the schedule criteria
     * @return the Timer criteria converted from StoredTask
     */
    @NonNull
    public TimerCriteria toScheduled(@NonNull HandsFreeTask task, @NonNull ScheduleCriteria superCriteria) {
        // The schedule criteria goes last for TimerCriteria. The task id, duration, volume and
        // threshold follow the two flags in constructor order.
        return new TimerCriteria(task.isEnabled(),
            task.isMuted(),
            task.getTaskId(),
            task.getDuration(),
            task.getVolume(),
            task.getThreshold(),
            superCriteria);
    }

}
