package com.v3d.equalcore.internal.eventquestionnaire.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireUtils;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.Arrays;

/**
 * Turns questionnaires and measure criteria into ScheduleCriteria, clamped between the launch date
 * and the limit date.
 */
public class SurveyScheduler {

    /** Tag for logs. */
    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /**
     * Creates one Scheduling criteria from a MeasureCriteria (internal task)
     * @param pMeasureCriteria Measure criteria
     * @param pFirstScheduling is first scheduling?
     * @return Criteria with schedule data
     */
    public @Nullable ScheduleCriteria createCriteriaFromTask(@NonNull MeasureCriteria pMeasureCriteria, boolean pFirstScheduling) {

        long now = System.currentTimeMillis();

        // For measure criteria, getMinValue is passed as the task identifier. Event questionnaires
        // pass their code instead.
        return buildCriteria(EventQuestionnaireUtils.getLaunchDateOf(pMeasureCriteria), EventQuestionnaireUtils.getExpiryDateOf(pMeasureCriteria),
                now, EventQuestionnaireUtils.isBeforeLaunchDate(now, pMeasureCriteria),
                EventQuestionnaireUtils.computeNextMeasureDisplay(now, pMeasureCriteria), pMeasureCriteria.getMinValue(),
                pFirstScheduling);
    }


    /**
     * Creates one Scheduling criteria from a CriteriaGroup.
     *
     * @param pEventQuestionnaire The questionnaire
     * @param pFirstScheduling Is it the first time the questionnaire is scheduled?
     *
     * @return Criteria with schedule data
     */
    public @Nullable ScheduleCriteria createCriteriaFromEvent(@NonNull CriteriaGroup pEventQuestionnaire, boolean pFirstScheduling) {

        long now = System.currentTimeMillis();

        return buildCriteria(EventQuestionnaireUtils.getLaunchDate(pEventQuestionnaire), EventQuestionnaireUtils.getExpiryDate(pEventQuestionnaire),
                now, EventQuestionnaireUtils.isBeforeLaunch(now, pEventQuestionnaire),
                EventQuestionnaireUtils.computeNextDisplay(now, pEventQuestionnaire), pEventQuestionnaire.getCode(),
                pFirstScheduling);
    }

    /**
     * Builds one scheduling criteria
     * @param pLaunchTimeStamp Questionnaire launch time stamp if any (earliest schedule date)
     * @param pLimitDate Limit date if any (latest schedule date)
     * @param pNowTimeStamp Current time
     * @param pBeforeLaunch Before launch ?
     * @param pNextDisplayTimeStamp Next display time stamp
     * @param pTaskID Questionnaire ID
     * @param pFirstScheduling First scheduling ?
     *
     * @return Criteria or null if pBeforeLaunch is false
     */
    @VisibleForTesting
    @Nullable ScheduleCriteria buildCriteria(@Nullable Long pLaunchTimeStamp, @Nullable Long pLimitDate, long pNowTimeStamp, boolean pBeforeLaunch,
                                              long pNextDisplayTimeStamp, int pTaskID, boolean pFirstScheduling) {

        // Criteria object
        ScheduleCriteria scheduleCriteria = null;

        // When pBeforeLaunch is false, nothing is built and null is returned.
        if (pBeforeLaunch) {

            // Initialization: schedule date == current time
            long scheduleDate = pNowTimeStamp;

            // First scheduling takes the next display time
            if (pFirstScheduling) {
                // Later schedulings keep the current time instead.
                scheduleDate = pNextDisplayTimeStamp;
            }

            // Never schedule before the launch time
            if (pLaunchTimeStamp != null && scheduleDate < pLaunchTimeStamp) {
                // The launch clamp is applied before the limit clamp, so the limit wins when the
                // two conflict. With now 500, launch 1000 and limit 800, the schedule date is 800.
                scheduleDate = pLaunchTimeStamp;
            }

            // Never schedule after the limit date
            if (pLimitDate != null) {
                scheduleDate = Math.min(pLimitDate, scheduleDate);
            }

            // Create scheduled criteria
            scheduleCriteria = scheduleTask(pTaskID, scheduleDate);
        }

        return scheduleCriteria;
    }

    /**
     * Builds the schedule criteria of a task
     * @param pTaskID Task identifier
     * @param pScheduledDate Scheduling date
     */
    private ScheduleCriteria scheduleTask(int pTaskID, long pScheduledDate) {

        // Trace
        EQLog.d(TAG, "scheduleTask(id:" + pTaskID + ", date:" + pScheduledDate + ") " + Arrays.toString(Thread.currentThread().getStackTrace()));

        // The criteria carry only a start timestamp, a network type of 0 and no exact-time
        // requirement.
        ScheduleCriteria scheduleCriteria = new ScheduleCriteria();

        scheduleCriteria.setStartTimestamp(pScheduledDate);

        scheduleCriteria.setRequiredNetworkType(0);

        scheduleCriteria.setIsExactTimeRequired(false);

        return scheduleCriteria;
    }


}
