package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.ThresholdCriteria;
import com.v3d.equalcore.internal.tasks.PostProcessingTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an ThresholdCriteria criteria into a PostProcessingTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class FlowMapper {

    /**
     * Threshold criteria to StoredTask.
     * @param criteria the Threshold criteria to convert to StoredTask
     * @return the StoredTask converted from ThresholdCriteria
     */
    @NonNull
    public PostProcessingTask toStored(@NonNull ThresholdCriteria criteria) {
        // PostProcessingTask is built from just the flag and the value. No other criteria data is
        // stored.
        return new PostProcessingTask(criteria.isFlag(),
            criteria.getValue());
    }

    /**
     * StoredTask to Threshold Criteria.
     * @param task  the StoredTask to convert into ThresholdCriteria
     * @param superCriteria the schedule criteria
     * @return the Threshold criteria converted from StoredTask
     */
    @NonNull
    public ThresholdCriteria toScheduled(@NonNull PostProcessingTask task, @NonNull ScheduleCriteria superCriteria) {
        // ThresholdCriteria is built from the active flag and task id only, with the schedule
        // criteria last. The stored value is not read here.
        return new ThresholdCriteria(task.isActive(),
            task.getTaskId(),
            superCriteria);
    }

}
