/*
 * Declares the notifications sent about a step: configuration and scan data, errors and handling
 * by scenario id, completion with or without a KPI plus retry, progress and count totals, a result
 * that may be null, and timeout, start, stop and pause transitions.
 */
package com.v3d.equalcore.internal.scenario;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;

public interface StepCallback {

    void onStepConfig(int stepId, StepConfig config);

    boolean onStepScan(int stepId, String scanData);

    /**
     * Error and handled notices carry only the scenario id, unlike the completion and result
     * calls, which also take step id and executor.
     */
    void onStepError(int scenarioId);

    void onStepHandled(int scenarioId);

    void onStepComplete(int scenarioId, int stepId, EQBaseStepExecutor task);

    void onStepCompleteWithKpi(int scenarioId, int stepId, EQBaseStepExecutor task, int nbRetry, int progress, EQKpiInterface kpi, int count, int total);

    void onStepResult(int scenarioId, int stepId, EQBaseStepExecutor task, @Nullable EQKpiInterface kpi);

    void onStepTimeout();

    void onStepStarted();

    void onStepStopped();

    void onStepPaused();
}
