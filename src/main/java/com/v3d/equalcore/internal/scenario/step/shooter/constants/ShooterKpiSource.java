/*
 * Two ways to get a shooter KPI part. buildKpi makes a new one from two long timings, the socket
 * summary and the termination result. fillKpi completes a part it is given and returns a part. In
 * both, the server values may be null, and fillKpi also accepts a null termination.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.constants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;
import com.v3d.equalcore.internal.scenario.termination.TerminationResult;

/**
 * Builds or fills the shooter KPI part of a test from its sockets and its server results.
 */
public interface ShooterKpiSource {

    @NonNull
    ShooterKpiPart buildKpi(long startServiceAccess, long sessionTime, @NonNull ShooterSocketSummary summary, @NonNull TerminationResult terminationResult, @Nullable ShooterResultValues values);

    @NonNull
    ShooterKpiPart fillKpi(@NonNull ShooterKpiPart toBeFilledKpi, @Nullable ShooterResultValues values, @Nullable TerminationResult terminationResult);
}
