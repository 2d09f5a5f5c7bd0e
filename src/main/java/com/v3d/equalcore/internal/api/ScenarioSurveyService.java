package com.v3d.equalcore.internal.api;

import android.os.Bundle;

import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.onclick.enums.EQOnClickSurveyMode;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.scenario.StepCallback;
import com.v3d.equalcore.onclick.script.ScriptInfo;

import java.util.ArrayList;

/**
 * This service is responsible to start/ stop scenario
 */
public interface ScenarioSurveyService extends Api {

    /**
     * Start scenario measure
     *
     * @param pMeasureId         The scenario measure id
     * @param pEQServiceMode     The scenario measure service mode (i.e manual, etc...)
     * @param openCustomerSurvey Extras of the measure
     */
    void startService(int pMeasureId, EQServiceMode pEQServiceMode, Bundle openCustomerSurvey);

    /**
     * Start scenario measure
     *
     * @param pMeasureId      The scenario measure id
     * @param pEQServiceMode  The scenario measure service mode (i.e manual, etc...)
     * @param pStepCallback  Callback for steps calls
     */
    void startScenario(int pMeasureId, EQServiceMode pEQServiceMode, StepCallback pStepCallback) throws EQFunctionalException;

    /**
     * Set the survey that will be associated with this scenario
     *
     * @param pMeasureId The scenario measure id
     * @param pEQSurvey  A completed survey
     */
    void saveSurvey(int pMeasureId, EQSurvey pEQSurvey);

    /**
     * Add new kpi to result
     *
     * @param pMeasureId    The scenario measure id
     * @param pEQKpiInterface A Kpi to add
     */
    void addKpi(int pMeasureId, EQKpiInterface pEQKpiInterface);

    /**
     * Check if service is started
     *
     * @param pMeasureId      The scenario measure id
     * @param pEQServiceMode  The current service mode
     * @return Is started
     */
    boolean isServiceStarted(int pMeasureId, EQServiceMode pEQServiceMode);

    /**
     * Stop the measure
     *
     * @param pMeasureId      The scenario measure id
     * @param pEQServiceMode  The current service mode
     */
    boolean stopService(int pMeasureId, EQServiceMode pEQServiceMode);

    /**
     * This methods checks if there is a active scenario withn the provided measure id
     *
     * @param pMeasureId The scenario measure id
     */
    boolean isScenarioActive(int pMeasureId);

    /**
     * Returns the state of a scenario with the provided measure id
     *
     * @param pMeasureId The scenario measure id
     */
    int getScenarioState(int pMeasureId);

    /**
     * Returns the stored current active scenario
     *
     * @param pMeasureId The scenario measure id
     */
    ScriptInfo getScenario(int pMeasureId);

    /**
     * Returns the available scenarios
     */
    ArrayList<ScriptInfo> getScenariosAvailable();

    /**
     * Returns the survey that is associated with a measure id
     *
     * @param pMeasureId The scenario measure id
     */
    EQSurvey getSurvey(int pMeasureId);

    /**
     * Returns the survey mode
     *
     * @param pMeasureId Measure id
     * @return Survey mode
     */
    EQOnClickSurveyMode getSurveyMode(int pMeasureId);

}
