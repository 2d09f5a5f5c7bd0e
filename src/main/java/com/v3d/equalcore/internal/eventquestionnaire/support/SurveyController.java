/*
 * Shows and cancels the survey tied to an event questionnaire, using the questionnaire's code as
 * the survey identifier. Each call fetches the survey manager from the registry at that moment
 * rather than holding it. Checked exceptions raised by the manager are logged at debug level and
 * not rethrown, so callers get no signal that a cancel or show failed.
 */
package com.v3d.equalcore.internal.eventquestionnaire.support;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireSurveyConsumer;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireUtils;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;

import java.sql.SQLException;

/**
 * Petit service responsable de display et cancel un survey.
 */
public class SurveyController {

    /** Tag for logs. */
    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /** EQService manager */
    private @NonNull final ManagerRegistry service;

    /**
     * Constructor.
     *
     * @param pService Service access
     */
    public SurveyController(@NonNull ManagerRegistry pService) {
        super();
        this.service = pService;
    }

    /**
     * Cancels one survey
     *
     * @param pSurveyQuestionnaire The questionnaire associated to the survey
     */
    public void cancelSurvey(CriteriaGroup pSurveyQuestionnaire) {

        EQLog.i(TAG, "cancelSurvey(Event Questionnaire: " + pSurveyQuestionnaire.getCode() + ")");

        // Cancel it
        EQSurveyImplManager surveyManager = service.getSurveyManager();
        try {
            // The same questionnaire code is passed as the identifier in showSurvey, which lets a
            // shown survey be cancelled later by that code.
            surveyManager.cancelSurvey(pSurveyQuestionnaire.getCode());
        } catch (SQLException | EQFunctionalException | EQTechnicalException e) {
            // SQL, functional and technical failures all end here; the survey stays in whatever
            // state the manager left it.
            EQLog.d(TAG, e.getMessage());
        }
    }

    /**
     * Show one survey
     */
    public void showSurvey(CriteriaGroup pSurveyQuestionnaire) {

        EQLog.i(TAG, "showSurvey(Event Questionnaire: " + pSurveyQuestionnaire.getCode() + ")");

        // Show it
        EQSurveyImplManager surveyManager = service.getSurveyManager();
        try {
            // The clock is read once so that the show time and the base given to computeShowDate
            // are the same value; two separate reads could differ.
            long timeStamp = System.currentTimeMillis();
            surveyManager.showSurvey(pSurveyQuestionnaire, timeStamp, pSurveyQuestionnaire.getCode(),
                    EventQuestionnaireSurveyConsumer.getConfigName(),
                    EventQuestionnaireUtils.computeShowDate(timeStamp, pSurveyQuestionnaire));

        } catch (EQTechnicalException e) {
            EQLog.d(TAG, e.getMessage());
        }
    }
}
