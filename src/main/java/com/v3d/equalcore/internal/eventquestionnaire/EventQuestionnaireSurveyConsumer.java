/*
 * Registers itself with the survey manager as the consumer of event questionnaire surveys and
 * turns each received result into KPIs plus an answered mark in the shared follow-up counter.
 * start() adds the consumer, then cancels pending event questionnaire surveys; stop() cancels
 * them, then removes the consumer. Both use the configuration name as the consumer key.
 * onReceiveSurvey maps the result code to a status and passes it to saveSurveyResult, which loads,
 * merges, reports and saves the follow-up wrapper.
 */
package com.v3d.equalcore.internal.eventquestionnaire;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.survey.EQSurveyConsumer;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.eventquestionnaire.support.FollowUpCounter;
import com.v3d.equalcore.internal.eventquestionnaire.support.QuestionnaireCounterTask;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyKpiReporter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;

/**
 * Manager consuming the surveys of event questionnaires and recording their results.
 */
public class EventQuestionnaireSurveyConsumer extends BaseManager<RankedCriteria> implements EQSurveyConsumer {

    /**
     * The ManagerRegistry to use.
     */
    @NonNull
    private final ManagerRegistry surveyServices;
    /**
     * Taken from the QuestionnaireCounterTask, so this consumer reads and writes the same
     * follow-up counter store as that task.
     */
    private final FollowUpCounter wrapperStorage;
    private final SurveyKpiReporter historyRecorder;

    public EventQuestionnaireSurveyConsumer(@NonNull Context context,
                                            @NonNull RankedCriteria configuration,
                                            @NonNull ManagerRegistry managerRegistry,
                                            @NonNull KpiProviderService kpiProviderService,
                                            @NonNull QuestionnaireCounterTask counterTask) {
        super(context, configuration);
        surveyServices = managerRegistry;
        wrapperStorage = counterTask.getCounter();
        historyRecorder = new SurveyKpiReporter(managerRegistry, kpiProviderService);
    }

    @Override
    protected void start() {
        EQLog.i("V3D-EQ-EVENT-QUEST", "start()");

        EQSurveyImplManager surveyManager = surveyServices.getSurveyManager();
        // Each step has its own try block, so a failure to register the consumer still lets stale
        // event questionnaire surveys be cancelled.
        try {
            // Add one consumer interface
            surveyManager.addSurveyConsumer(getProviderIdentifier(), this);
        } catch (EQFunctionalException ex) {
            EQLog.d("V3D-EQ-EVENT-QUEST", "Can't add surveyConsumerInterface : " + ex);
        }
        try {
            // Cancel all current surveys of follow up
            surveyManager.cancelSurvey(EQService.EVENT_QUESTIONNAIRE);

        } catch (EQTechnicalException ex) {
            EQLog.i("V3D-EQ-EVENT-QUEST", "Can't cancel surveys from DB : %s" + ex);
        }
    }

    @Override
    protected void stop(EQKpiEvents eqKpiEvents) {

        EQLog.i("V3D-EQ-EVENT-QUEST", "stop()");
        EQSurveyImplManager surveyManager = surveyServices.getSurveyManager();
        // Separate try blocks here too, so a failed cancellation does not keep the consumer
        // registered with the survey manager.
        try {
            // Cancel all current surveys of follow up
            surveyManager.cancelSurvey(EQService.EVENT_QUESTIONNAIRE);
        } catch (EQTechnicalException ex) {
            EQLog.i("V3D-EQ-EVENT-QUEST", "Can't cancel surveys from DB : " + ex);
        }
        try {
            // manage the listener
            surveyManager.removeSurveyConsumer(getProviderIdentifier());
        } catch (EQFunctionalException ex) {
            EQLog.d("V3D-EQ-EVENT-QUEST", ex.getMessage());
        }
    }

    @Override
    public void onReceiveSurvey(EQSurveyImpl surveyWorker, EQSurveyORM surveyORM, int resultCode) {
        // Both arguments are required; if either is null, nothing is recorded and only a warning
        // is logged.
        if ((surveyORM != null) && (surveyWorker != null)) {

            // save log of response
            EQLog.v("V3D-EQ-EVENT-QUEST", "onReceiveSurvey(ORM survey id:" + surveyORM.getId() + ", status:" + resultCode + ")");

            EQLog.v("V3D-EQ-EVENT-QUEST", "SurveyWorker(survey id:" + surveyWorker.getSurvey().getId() + " (" + surveyWorker.getSurveyLabel() + "), event questionnaire id: " + surveyWorker.getEventQuestionnaireIdentifier() + ")");

            EQLog.v("V3D-EQ-EVENT-QUEST", "onReceiveSurveyAnswer(" + surveyWorker.getRequestCode() + ")");
            // Result code 0 is saved with status 1 and code 2 with status 5. Any other code, for
            // example 1, is only logged, leaving the counter and KPIs untouched.
            switch (resultCode) {
                case 0:
                    this.saveSurveyResult(surveyWorker, surveyORM, 1);
                    break;
                case 2:
                    this.saveSurveyResult(surveyWorker, surveyORM, 5);
                    break;
                default:
                    EQLog.w("V3D-EQ-EVENT-QUEST", "Receive survey with status " + resultCode);
                    break;
            }
        } else {
            EQLog.w("V3D-EQ-EVENT-QUEST", "Try to save Kpi without Informations");
        }
    }

    /**
     * The wrapper is loaded from storage and merged with the current configuration before it is
     * marked. Otherwise the saved counter could keep follow-ups that no longer match the config.
     */
    private void saveSurveyResult(EQSurveyImpl surveyWorker, EQSurveyORM surveyORM, int status) {
        int identifier = surveyWorker.getEventQuestionnaireIdentifier();

        /** Read FollowUpEventQuestionnaireWrapper */
        FollowUpEventQuestionnaireWrapper wrapper = wrapperStorage.loadCounter();

        /** Update wrapper with the config one */
        wrapperStorage.mergeFollowUps(getConfig(), wrapper);

        // The status KPI is keyed by the stored survey's scenario id, not by the event
        // questionnaire identifier read above.
        historyRecorder.sendEventQuestionnaireStatus(surveyORM.getScenarioId(), status);

        // End kpi, store answers if exist.
        historyRecorder.sendSurveyKpi(surveyWorker, surveyORM);

        // Write follow up wrapper
        wrapper.setAnswered(identifier);
        // Saving comes last, so if either KPI call throws, the questionnaire is not marked
        // answered in storage.
        wrapperStorage.saveCounter(wrapper);
    }

    /**
     * Method returning the configuration's name of the event questionnaire service.
     *
     * @return configuration's name
     */
    public static String getConfigName() {
        // The same name is returned by getProviderIdentifier and is used both to add and to remove
        // the consumer, so registration and removal always use the same key.
        return EQServiceFactory.fromService(EQService.EVENT_QUESTIONNAIRE).getConfigName();
    }

    @Override
    public String getProviderIdentifier() {
        return getConfigName();
    }

    @Override
    public String getName() {
        return "EventQuestionnaires";
    }
}
