package com.v3d.equalcore.internal.eventquestionnaire;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.eventquestionnaire.support.EventTriggerMatcher;
import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyController;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyDisplayPolicy;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyScheduler;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * A task that checks whether the survey of an event questionnaire should be displayed
 * to the user (display limit, answered state, launch date and trigger rules),
 * and re-schedules itself after each execution.
 */
public class EventQuestionnaireTask implements Task2 {

    /**
     * The Event Questionnaire to process
     */
    @NonNull
    private final CriteriaGroup questionnaire;
    /**
     * The survey controller used
     */
    @NonNull
    private final SurveyController displayRecorder;
    /**
     * The utility to call to know if the daily display limit allows showing the survey
     */
    @NonNull
    private final SurveyDisplayPolicy displayLimiter;
    /**
     * The counter store
     */
    @NonNull
    private final FollowUpCounter wrapperStore;

    /**
     * The triggers checker
     */
    @NonNull
    private final EventTriggerMatcher usageChecker;

    /**
     * The kpi recorder to use
     */
    @NonNull
    private final SurveyKpiReporter historyRecorder;

    /**
     * The scheduler for re-scheduling the task after each execution
     */
    @NonNull
    private final SurveyScheduler scheduler;

    /**
     * The FollowUpEventQuestionnaireWrapper
     */
    @NonNull
    private final FollowUpEventQuestionnaireWrapper followUpWrapper;

    public EventQuestionnaireTask(@NonNull CriteriaGroup questionnaire,
                                  @NonNull SurveyController displayRecorder,
                                  @NonNull SurveyDisplayPolicy displayLimiter,
                                  @NonNull FollowUpCounter wrapperStore,
                                  @NonNull EventTriggerMatcher usageChecker,
                                  @NonNull SurveyKpiReporter historyRecorder,
                                  @NonNull SurveyScheduler scheduler,
                                  @NonNull FollowUpEventQuestionnaireWrapper followUpWrapper) {
        this.questionnaire = questionnaire;
        this.displayRecorder = displayRecorder;
        this.displayLimiter = displayLimiter;
        this.wrapperStore = wrapperStore;
        this.usageChecker = usageChecker;
        this.historyRecorder = historyRecorder;
        this.scheduler = scheduler;
        this.followUpWrapper = followUpWrapper;
    }

    @Override
    public void executeTask(TaskScheduler taskSubmitter) {
        EQLog.i("V3D-EQ-EVENT-QUEST", "Executing EventQuestionnaireTask");
        // Display logic runs first, then the task re-submits itself. It therefore keeps recurring
        // after every run, including runs that find the questionnaire expired, over the daily
        // limit or already answered.
        checkAndDisplay();
        // Re-schedule task
        ScheduleCriteria criteria = scheduler.createCriteriaFromEvent(questionnaire, true);
        EQLog.i("V3D-EQ-EVENT-QUEST", "RE-ScheduleCriteria = "+criteria);

        // Submitting this same instance keeps the same followUpWrapper object across executions.
        taskSubmitter.submit(this, criteria);
    }

    @Override
    public void stop() {
    }

    /**
     * Checks run in a fixed order. Expiry comes first, so an expired questionnaire is completed
     * even when today's display limit is reached. Then come the daily limit and the answered
     * state. Only a questionnaire that was never displayed goes on to the launch date and trigger
     * checks.
     */
    @VisibleForTesting
    void checkAndDisplay() {
        long timeNow = System.currentTimeMillis();
        Long expiryDate = EventQuestionnaireUtils.getExpiryDate(questionnaire);
        int identifier = questionnaire.getCode();
        // getExpiryDate is null whenever the launch date is missing, so a questionnaire without a
        // launch date is treated as expired and completed. Expiry is reached when the expiry time
        // is equal to or before now.
        if(expiryDate == null || expiryDate <= timeNow){
            EQLog.v("V3D-EQ-EVENT-QUEST", "Event Questionnaire "+identifier+" is expired to "+expiryDate);
            completeQuestionnaire(identifier);
            return;
        }
        //Checks if the display of the survey is possible
        int max = questionnaire.getDepth();
        // Reaching the limit only skips this run; executeTask still re-schedules the task.
        if (!displayLimiter.canBeShownToday(max, followUpWrapper)) {
            EQLog.v("V3D-EQ-EVENT-QUEST", "The limit of maximum display survey per day is reached (max="+max+")");
            return;
        }
        if(followUpWrapper.isAnswered(identifier)){
            EQLog.v("V3D-EQ-EVENT-QUEST", "Event questionnaire identifier " + identifier +" is already answered");
            return;
        }
        // Once displayed, the survey is shown again on every later run until answered, without
        // re-checking the launch date or triggers.
        if(followUpWrapper.isAlreadyDisplay(identifier)){
            displaySurvey(questionnaire);
            return;
        }
        Long millisStart = EventQuestionnaireUtils.getLaunchDate(questionnaire);
        // Nothing is shown before the launch date; a launch time equal to now counts as launched.
        if (millisStart == null || timeNow < millisStart){
            EQLog.v("V3D-EQ-EVENT-QUEST", "Triggers launch date not match with identifier " + identifier);
            return;
        }
        if(usageChecker.matchesTriggers(questionnaire)){
            displaySurvey(questionnaire);
        }else{
            EQLog.v("V3D-EQ-EVENT-QUEST", "Triggers Application usage not match with identifier " + identifier);
        }
    }

    @VisibleForTesting
    void displaySurvey(@NonNull CriteriaGroup question) {
        // The display is recorded with the start of today, not the current time, and saved before
        // showSurvey. A later run therefore takes the already-displayed branch even if showing
        // fails.
        followUpWrapper.setSurveyDisplay(question.getCode(), EventQuestionnaireUtils.getStartOfDayMillis());
        wrapperStore.saveCounter(followUpWrapper);
        EQLog.i("V3D-EQ-EVENT-QUEST", "Display survey " + question.getLevel() + " for event questionnaire " + question.getCode());
        displayRecorder.showSurvey(question);
    }

    /**
     * Set the event questionnaire as completed (sending its status kpis if it was not answered)
     * and purge its follow-up history
     *
     * @param identifier the identifier of the event questionnaire to complete
     */
    @VisibleForTesting
    void completeQuestionnaire(int identifier) {

        EQLog.d("V3D-EQ-EVENT-QUEST", "onTaskFinishNeedClean(Event Questionnaire identifier: "+identifier+")");
        // send status kpi
        if(!followUpWrapper.isAnswered(identifier)) {
            // Select appropriate status
            int status = followUpWrapper.getSurveyDisplayPerEventQuestionnaire(identifier) > 0 ? 4 : 2;

            long timeNow = System.currentTimeMillis();
            int level = questionnaire.getLevel();

            // gen kpi
            historyRecorder.sendEventQuestionnaireStatus(timeNow, status);
            historyRecorder.sendScenarioSurveyKpi(level, timeNow);

            // set answered
            followUpWrapper.setAnswered(identifier);
            wrapperStore.saveCounter(followUpWrapper);
            displayRecorder.cancelSurvey(questionnaire);
        }
        // finally, remove counters for the specific event questionnaire
        followUpWrapper.purgeFollowUpEventQuestionnaireHistory(identifier, EventQuestionnaireUtils.getStartOfDayMillis());
    }
}
