package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.RoamingDelayCriteria;
import com.v3d.equalcore.internal.tasks.ReverseGeocodingTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an RoamingDelayCriteria criteria into a ReverseGeocodingTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class OrderMapper {

    /**
     * RoamingDelay criteria to StoredTask.
     * @param criteria the RoamingDelay criteria to convert to StoredTask
     * @return the StoredTask converted from RoamingDelayCriteria
     */
    @NonNull
    public ReverseGeocodingTask toStored(@NonNull RoamingDelayCriteria criteria) {
        // Five values are passed by position into ReverseGeocodingTask. The first flag and the
        // cached flag are both flags, so each must keep its slot.
        return new ReverseGeocodingTask(criteria.isFlag(),
            criteria.getDelay(),
            criteria.getCount(),
            criteria.isTrackOngoing(),
            criteria.getRoamingMode());
    }

    /**
     * StoredTask to Roaming Delay Criteria.
     * @param task  the StoredTask to convert into RoamingDelayCriteria
     * @param superCriteria the schedule criteria
     * @return the Roaming Delay criteria converted from StoredTask
     */
    @NonNull
    public RoamingDelayCriteria toScheduled(@NonNull ReverseGeocodingTask task, @NonNull ScheduleCriteria superCriteria) {
        // The schedule criteria goes first. In this constructor the timestamp comes before the
        // task id, so match the RoamingDelayCriteria order exactly.
        return new RoamingDelayCriteria(superCriteria,
            task.isActive(),
            task.getTimestamp(),
            task.getTaskId(),
            task.isCached(),
            task.getRoamingMode());
    }

}
