/*
 * User-started test scenario. It carries its identity and run settings (iterations, timeout, UI
 * mode, GPS), its steps and optional survey, and the run controls prepare, start and stop, with
 * isRunning.
 */
package com.v3d.equalcore.external.manager.onclick;

import android.os.Bundle;

import com.v3d.equalcore.external.manager.onclick.enums.EQOnClickSurveyMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.survey.EQSurvey;

import java.util.List;

/**
 * A scenario of tests that the user starts.
 */
public interface EQOnClickScenario {

    int getIdentifier();

    String getLabel();

    int getIterationNumber();

    int getScenarioTimeOut();

    int getUiMode();

    boolean isGpsEnable();

    int getGpsAccuracy();

    /**
     * Wildcard type: callers can read steps, but nothing except null can be added to the list.
     */
    List<? extends EQOnClickStepDetail> getSteps();

    EQSurvey getSurvey();

    EQOnClickSurveyMode getSurveyMode();

    void sendSurvey(EQSurvey survey);

    boolean isRunning();

    void prepare();

    void prepare(Bundle bundle);

    void start(EQOnClickStepListener listener);

    void stop();
}
