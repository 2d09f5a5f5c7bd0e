package com.v3d.equalcore.internal.mapping;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;
import com.v3d.equalcore.internal.tasks.EventQuestionnaireTask;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Transforms an MeasureCriteria criteria into a EventQuestionnaireTask and vice-versa.
 * It is a straight auto-mapping.
 */
public class TimerMapper {

    /**
     * Measure criteria to StoredTask.
     * @param criteria the Measure criteria to convert to StoredTask
     * @return the StoredTask converted from MeasureCriteria
     */
    @NonNull
    public EventQuestionnaireTask toStored(@NonNull MeasureCriteria criteria) {
        // The EventQuestionnaireTask constructor takes no enabled flag or schedule data. Only
        // these six criteria values are stored, by position, so their order must match the
        // constructor.
        return new EventQuestionnaireTask(criteria.getMinValue(),
            criteria.getMaxValue(),
            criteria.getStep(),
            criteria.getCount(),
            criteria.getIndex(),
            criteria.getMeasures());
    }

    /**
     * StoredTask to Measure Criteria.
     * @param task  the StoredTask to convert into MeasureCriteria
     * @param superCriteria the schedule criteria
     * @return the Measure criteria converted from StoredTask
     */
    @NonNull
    public MeasureCriteria toScheduled(@NonNull EventQuestionnaireTask task, @NonNull ScheduleCriteria superCriteria) {
        // Unlike most mappers here, the schedule criteria goes last in the MeasureCriteria
        // constructor. Keep it there when adding values read from the task.
        return new MeasureCriteria(
            task.getQuestionnaireId(),
            task.getQuestionCount(),
            task.getDelay(),
            task.getPriority(),
            task.getMaxAttempts(),
            task.getQuestions(),
            superCriteria
        );
    }

}
