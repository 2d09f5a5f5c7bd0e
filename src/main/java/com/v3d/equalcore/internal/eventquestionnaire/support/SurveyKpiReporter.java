/*
 * Builds survey and event-questionnaire KPIs and hands each one to KpiDispatcher.finalizeTask,
 * wrapped in a ResultEnvelope whose bundle sets isResult to false. There are three entry points: a
 * status KPI for an event questionnaire, a survey KPI that carries the answers of a completed
 * survey, and a bare survey KPI for a scenario with no answers. Each method builds, logs and
 * dispatches its KPI in a single call. No state is kept between calls beyond the registry and
 * provider set at construction.
 */
package com.v3d.equalcore.internal.eventquestionnaire.support;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.EQQuestionAnswerData;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.kpi.base.EventQuestionnaireKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyAnswerKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyQuestionKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.survey.service.EQAnswerImpl;
import com.v3d.equalcore.internal.survey.service.EQQuestionImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;

public class SurveyKpiReporter {

    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /**
     * Registry passed to KpiDispatcher.finalizeTask with every envelope this class sends.
     */
    private @NonNull final ManagerRegistry service;
    /**
     * Used by EQKpiBuilder only to fill the status KPI; the two survey KPI methods do not read it.
     */
    private @NonNull final KpiProviderService provider;

    public SurveyKpiReporter(@NonNull ManagerRegistry pService, @NonNull KpiProviderService pKpiProviderService) {
        this.service = pService;
        this.provider = pKpiProviderService;
    }

    /**
     * Send event questionnaire status kpi.
     * @param pLogDate event questionnaire kpi date
     * @param pStatus event questionnaire status
     */
    public void sendEventQuestionnaireStatus(long pLogDate, int pStatus) {

        EventQuestionnaireKpi kpi = new EventQuestionnaireKpi(EQServiceMode.SSM);
        // Start and end both take pLogDate, so the status KPI covers a single instant, and the
        // iteration argument is 0.
        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, pLogDate, pLogDate, 0, provider);

        // Code status
        kpi.mEventQuestionnaireKpiPart.setEndId(pStatus);

        // Update content
        EQKpiBuilder.getInstance().fillKpiEnd(kpi, provider);
        EQLog.i(TAG, "KPI: " + kpi + " status: " + pStatus);

        // Finalize KPIs
        Bundle bundle = new Bundle();
        bundle.putSerializable("isResult", false);

        ResultEnvelope resultEnvelope = new ResultEnvelope(kpi, bundle);
        KpiDispatcher.finalizeTask(resultEnvelope, service);
    }

    /**
     * Answers are added only when the survey is completed. Otherwise the KPI carries just the
     * scenario, service, mode and survey id.
     */
    @SuppressLint("UseSparseArrays")
    public void sendSurveyKpi(EQSurveyImpl pSurvey, EQSurveyORM pSurveyORM) {

        EQLog.v(TAG, "sendSurveyKPI");
        EQSurveyKpi surveyKpi = new EQSurveyKpi();
        if (pSurvey.isCompleted()) {
            // Set answer to each question
            int index = 0;

            // index starts at 0 and follows the order of getQuestionAnswers, so the first pair
            // goes to position 0, the second to 1, and so on.
            for (EQQuestionAnswerData questionAnswerData : pSurvey.getQuestionAnswers()) {
                EQQuestionImpl question = questionAnswerData.getQuestion();
                EQAnswerImpl answer = questionAnswerData.getAnswer();
                // When the answer has a comment, the comment is sent in place of the answer label.
                // For example, an answer with the comment "slow" is reported with the label
                // "slow".
                if (TextUtils.isEmpty(answer.getComment())) {
                    surveyKpi.addQuestionsResponses(index, new EQSurveyQuestionKpi(question.getId(), question.getLabel(),
                            new EQSurveyAnswerKpi(answer.getId(), answer.getLabel(), answer.isFreeText())));

                } else {
                    surveyKpi.addQuestionsResponses(index, new EQSurveyQuestionKpi(question.getId(), question.getLabel(),
                            new EQSurveyAnswerKpi(answer.getId(), answer.getComment(), answer.isFreeText())));
                }
                index++;
            }
        }

        // Scenario, service and mode come from the stored ORM record, while the survey id comes
        // from the survey object itself.
        surveyKpi.setScenarioId(pSurveyORM.getScenarioId());
        surveyKpi.setService(pSurveyORM.getService());
        surveyKpi.setServiceMode(pSurveyORM.getServiceMode());
        surveyKpi.setSurveyId(pSurvey.getSurvey().getId());

        EQLog.d(TAG, "Save Survey Kpi : " + surveyKpi);
        // Finalize KPIs
        Bundle bundle = new Bundle();
        bundle.putSerializable("isResult", false);

        ResultEnvelope resultEnvelope = new ResultEnvelope(surveyKpi, bundle);
        KpiDispatcher.finalizeTask(resultEnvelope, service);
    }

    /**
     * Send internal survey kpi (for scenario)
     * @param pSurveyId internal survey identifier
     * @param pScenarioId scenario identifier
     */
    public void sendScenarioSurveyKpi(int pSurveyId, long pScenarioId) {

        EQLog.v(TAG, "sendSurveyKPI");
        EQSurveyKpi surveyKpi = new EQSurveyKpi();

        surveyKpi.setScenarioId(pScenarioId);
        // Service and mode are fixed here to EVENT_QUESTIONNAIRE and SSM, unlike sendSurveyKpi,
        // which reads them from the ORM record; no answers are attached.
        surveyKpi.setService(EQService.EVENT_QUESTIONNAIRE);
        surveyKpi.setServiceMode(EQServiceMode.SSM);
        surveyKpi.setSurveyId(pSurveyId);

        EQLog.d(TAG, "Save Survey Kpi : " + surveyKpi);
        // Finalize KPIs
        Bundle bundle = new Bundle();
        bundle.putSerializable("isResult", false);

        ResultEnvelope resultEnvelope = new ResultEnvelope(surveyKpi, bundle);
        KpiDispatcher.finalizeTask(resultEnvelope, service);
    }
}
