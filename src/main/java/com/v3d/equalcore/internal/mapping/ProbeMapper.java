package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.RoamingIntervalCriteria;
import com.v3d.equalcore.internal.tasks.SpoolerTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an RoamingIntervalCriteria criteria into a SpoolerTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class ProbeMapper {


    /**
     * RoamingInterval criteria to StoredTask.
     * @param criteria the RoamingInterval criteria to convert to StoredTask
     * @return the StoredTask converted from RoamingIntervalCriteria
     */
    @NonNull
    public SpoolerTask toStored(@NonNull RoamingIntervalCriteria criteria) {
        // Ten values are passed by position into SpoolerTask, in the order toScheduled reads them
        // back. Any change to the constructor order must be mirrored here.
        return new SpoolerTask(criteria.isEnabled(),
            criteria.getTripInterval(),
            criteria.getTestCount(),
            criteria.getMeasureInterval(),
            criteria.getScanInterval(),
            criteria.isGpsEnabled(),
            criteria.getLargeTrafficDelay(),
            criteria.getSmallTrafficDelay(),
            criteria.getRoamingMode(),
            criteria.getOptionalValue());
    }

    /**
     * StoredTask to Roaming Interval Criteria.
     * @param task  the StoredTask to convert into RoamingIntervalCriteria
     * @param superCriteria the schedule criteria
     * @return the Roaming Interval criteria converted from StoredTask
     */
    @NonNull
    public RoamingIntervalCriteria toScheduled(@NonNull SpoolerTask task, @NonNull ScheduleCriteria superCriteria) {
        // RoamingIntervalCriteria takes eleven arguments, with the schedule criteria last.
        // Orientation and paper size come from the task between the duplex flag and the roaming
        // mode.
        return new RoamingIntervalCriteria(task.isActive(),
            task.getJobId(),
            task.getPageCount(),
            task.getCopies(),
            task.getQuality(),
            task.isDuplex(),
            task.getOrientation(),
            task.getPaperSize(),
            task.getRoamingMode(),
            task.getMaxPages(),
            superCriteria);
    }

}
