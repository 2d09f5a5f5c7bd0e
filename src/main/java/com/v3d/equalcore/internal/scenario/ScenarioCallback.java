/*
 * Receives what a running step executor reports: readiness, its final KPI or null with an
 * execution time, forwarded configuration and scan data, and progress data with a percentage.
 */
package com.v3d.equalcore.internal.scenario;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;

public interface ScenarioCallback {
    void onReady();

    void onKpi(@Nullable EQKpiInterface kpi, long execTime);

    void onConfig(int nrStepId, StepConfig config);

    boolean onScan(int nrStepId, String data);

    void onStepData(int nrStepId, int gaugePercent, EQKpiInterface kpi);
}
