/*
 * Wraps a survey read from a broadcast and hands it to the survey manager found in a registry,
 * logging instead of throwing whenever the manager is missing or refuses it.
 */
package com.v3d.equalcore.internal.survey;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;

/**
 * An answered survey received by broadcast.
 */
public class EQSurveyInfo {

    @NonNull
    private final EQSurveyImpl survey;

    EQSurveyInfo(@NonNull EQSurveyImpl survey) {
        this.survey = survey;
    }

    /**
     * Hands the survey to the survey manager, which reports it as a KPI through its consumer.
     */
    public void populateKpi(@NonNull ManagerRegistry registry) {
        EQSurveyImplManager surveyManager = registry.getSurveyManager();
        // A registry without a survey manager only logs, so the survey is dropped.
        if (surveyManager == null) {
            EQLog.w("V3D-EQ-SURVEY", "No survey manager for survey " + survey.getSurvey().getId());
            return;
        }
        try {
            // No source system id is passed. The manager deletes the survey's stored row and
            // rejects a second submission of the same survey. Both kinds of failure are logged
            // here and never reach the caller.
            surveyManager.submitSurvey(survey, null);
        } catch (EQTechnicalException | EQFunctionalException e) {
            EQLog.w("V3D-EQ-SURVEY", "Can't submit survey: " + e.getMessage());
        }
    }
}
