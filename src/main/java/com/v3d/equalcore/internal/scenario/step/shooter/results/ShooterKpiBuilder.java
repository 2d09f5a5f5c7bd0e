package com.v3d.equalcore.internal.scenario.step.shooter.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.termination.TerminationResult;
import com.v3d.equalcore.internal.scenario.step.shooter.constants.ShooterKpiSource;
import com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs.ShooterResultNoOp;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;

/**
 * Builds a new ShooterKpiPart, or fills an existing one, from the test config, socket summary,
 * termination result and parsed server values.
 */
public final class ShooterKpiBuilder implements ShooterKpiSource {

    @NonNull
    private final ShooterScenarioConfig testParams;
    @NonNull
    private final String sid;
    @NonNull
    private final String typeTest;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    private final boolean anonymizeFlag;

    /**
     * This constructor always sets sid and typeTest to "" and applies the given anonymizeFlag.
     */
    public ShooterKpiBuilder(@NonNull ShooterScenarioConfig testParams, @NonNull KpiAnonymousFilter anonymousFilter, boolean anonymizeFlag) {
        this.sid = "";
        this.testParams = testParams;
        this.anonymousFilter = anonymousFilter;
        this.typeTest = "";
        this.anonymizeFlag = anonymizeFlag;
    }
    //Constructor
    public ShooterKpiBuilder(@NonNull ShooterScenarioConfig testParams, @NonNull String sid, @NonNull String typeTest, @NonNull KpiAnonymousFilter anonymousFilter, boolean anonymizeFlag) {
        this.testParams = testParams;
        this.sid = sid;
        this.typeTest = typeTest;
        this.anonymousFilter = anonymousFilter;
        this.anonymizeFlag = anonymizeFlag;
        new ShooterResultNoOp();
    }

    public @NonNull ShooterKpiPart buildKpi(long startServiceAccess, long sessionTime, @NonNull ShooterSocketSummary summary, @NonNull TerminationResult terminationResult, @Nullable ShooterResultValues values) {
        final ShooterKpiPart alert = new ShooterKpiPart();
        alert.setTypeTest(typeTest);
        alert.setUrl(testParams.getUrl());
        alert.setPort(testParams.getPort());
        alert.setNumberSocketsConfiguration(testParams.getNbSocket());
        alert.setDirection(testParams.getDirection().getDataKey());
        alert.setSize(testParams.getVolume());
        alert.setSid(sid);
        alert.setSessionTime(sessionTime);
        alert.setScoreModule(testParams.getEndId());
        // Service access is set only when a positive minimum latency exists. Example: latency 1500
        // and start 1200 give 300.
        if (summary.getMinimumLatency() > 0){
            alert.setServiceAccess(summary.getMinimumLatency() - startServiceAccess);
        }
        alert.setThroughputTypeId(testParams.getDirection().getDataKey());

        // Fill values
        if (values != null) {
            // Volume comes from the socket summary only when no parsed values exist. Non-null but
            // empty values leave it unset.
            applyMappers(alert, values);
        } else {
            alert.setVolume(summary.getTotalKilobytes());
        }

        // Termination is written after the mappers, so it replaces any end id or termination code
        // they set.
        alert.setEndId(terminationResult.getCode());
        alert.setTerminaisonCode(terminationResult.getMessage());

        // Return the kpi part
        return alert;
    }

    /**
     * Use to overwrite an existant kpi with new info from result
     * @param toBeFilledKpi KPI part to be filled
     * @param values Result values if present
     * @param terminationResult Termination result to override only if not null
     * @return The filled KPI part
     */
    public @NonNull ShooterKpiPart fillKpi(@NonNull ShooterKpiPart toBeFilledKpi, @Nullable ShooterResultValues values, @Nullable TerminationResult terminationResult){
        // Override the termination only if one is given
        if (terminationResult != null) {
            // Here termination is applied before the mappers, so the mappers may overwrite it.
            // This is the reverse of buildKpi.
            toBeFilledKpi.setEndId(terminationResult.getCode());
            toBeFilledKpi.setTerminaisonCode(terminationResult.getMessage());
        }

        // Fill values
        if (values != null){
            applyMappers(toBeFilledKpi, values);
        }

        // Return the kpi part
        return toBeFilledKpi;
    }


    /**
     * Apply mappers
     *
     * @param alert     Alert
     * @param values Values
     */
    private void applyMappers(@NonNull ShooterKpiPart alert, @NonNull ShooterResultValues values) {
        // An empty result map skips mapping entirely. The mapper used is the one carried by the
        // values object.
        if (!values.isEmpty()) {
            values.getMapper().mapResult(alert, values, testParams, anonymousFilter, anonymizeFlag);
        }
    }

}
