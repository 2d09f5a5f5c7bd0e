/*
 * Runs mscore scoring for a KPI held in a tracker file and writes the resulting shooter part back
 * to it. The task takes the scoring configuration from the tracker file itself, deserializes the
 * step configuration from it and builds the RCA computation and the shooter KPI processor from it.
 * It then fetches and parses results from the configured url within the configured timeout. The
 * shooter part is converted back to protobuf and stored through the inherited update(), and
 * internalUpdate replaces the mscore part of the tracker. A result wrapping the tracker file, this
 * processor and its configuration is returned whether or not an mscore was found.
 */
package com.v3d.equalcore.internal.kpi.postprocessing.scoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessor;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorCallback;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorConfiguration;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorResult;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ShooterPartPojoAdapter;
import com.v3d.equalcore.internal.scenario.shooter.ShooterKpiProcessor;
import com.v3d.equalcore.internal.scenario.shooter.ShooterPostProcessingKpi;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.termination.ResultTerminationMapper;
import com.v3d.equalcore.internal.scenario.step.shooter.results.RcaCauseComputation;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterKpiBuilder;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultFetcher;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultParser;
import com.v3d.equalcore.internal.task.serializer.ScenarioStepSerializer;
import com.v3d.postprocessingkpi.proto.model.MScoreConfiguration;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.Mscore;

import java.util.concurrent.Callable;

class ScoringPostProcessor extends KpiPostProcessor<MSCoreKpiPostProcessorConfiguration, Mscore> {

    private String TAG = "V3D-KPI-POSTPROCESSING";
    @Nullable
    private KpiPostProcessingFileUtils mKpiPostProcessingFileUtils;
    @Nullable
    private KpiAnonymousFilter mKpiAnonymousFilter;

    /**
     * Only the base fields are set here; the package-private constructor chains to this one and
     * then fills in the two optional collaborators.
     */
    private ScoringPostProcessor(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile, @NonNull MSCoreKpiPostProcessorConfiguration configuration, @NonNull KpiPostProcessorCallback callback) {
        super(kpiPostProcessingTrackerFile, configuration, callback);
    }

    ScoringPostProcessor(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile, @NonNull MSCoreKpiPostProcessorConfiguration configuration, @NonNull KpiPostProcessorCallback callback, @Nullable KpiPostProcessingFileUtils kpiPostProcessingFileUtils, @Nullable KpiAnonymousFilter anonymousFilter) {
        this(kpiPostProcessingTrackerFile, configuration, callback);
        mKpiPostProcessingFileUtils = kpiPostProcessingFileUtils;
        mKpiAnonymousFilter = anonymousFilter;
    }

    @Override
    protected Callable<KpiPostProcessorResult> getCallable() {
        // A new task is created on each call, and it reads the tracker file only when it runs.
        return new ScoringPostProcessorTask();
    }

    @NonNull
    @Override
    protected PostProcessingTracker internalUpdate(@NonNull Mscore kpi) {

        EQLog.v(TAG, "updateInternal() with mscore infos : " + kpi);

        PostProcessingTracker postProcessingTracker = mKpiPostProcessingTrackerFile.getPostProcessingTracker();
        // Unlike the reverse geocoding processor, the mscore part is replaced without any
        // emptiness check.
        PostProcessingTracker newTracker = postProcessingTracker.newBuilder().kpi(postProcessingTracker.kpi.newBuilder().mscore(kpi).build()).build();

        EQLog.v(TAG, "Will return post processing tracker :" + newTracker);

        return newTracker;
    }

    /**
     * A non-static inner class, so call() can reach the outer tracker file, configuration,
     * anonymous filter and update().
     */
    class ScoringPostProcessorTask implements Callable<KpiPostProcessorResult> {

        @Override
        public KpiPostProcessorResult call() throws Exception {
            Thread.currentThread().setName("Scoring_post_processor_thread_" + Thread.currentThread().getId());
            EQLog.v(TAG, "Scoring task will execute");
            // The configuration is read from the tracker file, not from mConfiguration, so the
            // step configuration stored with the KPI is used.
            MScoreConfiguration mscoreConfiguration = mKpiPostProcessingTrackerFile.getPostProcessingTracker().mscore_configuration;

            // The same deserialized ShooterScenarioConfig feeds the RCA computation, the KPI
            // processor and the KPI builder.
            ShooterScenarioConfig shooterScenarioConfig = new ScenarioStepSerializer().deserialize(mscoreConfiguration.mscore_step_config.value);
            RcaCauseComputation rcaCauseComputation = new RcaCauseComputation(shooterScenarioConfig);

            ShooterKpiProcessor shooterKpiProcessor = new ShooterKpiProcessor(rcaCauseComputation, shooterScenarioConfig);

            Kpi kpi = mKpiPostProcessingTrackerFile.getPostProcessingTracker().kpi;
            // A missing kpi or mscore only logs a message; no update happens and a result is still
            // returned.
            Mscore mscore = kpi != null ? kpi.mscore : null;
            if (mscore != null) {

                // The timeout comes from mConfiguration (5000 ms when unset), while the url and
                // the GPS flag come from the tracker's configuration; the GPS flag is unboxed to a
                // primitive boolean.
                ShooterPostProcessingKpi shooterPostProcessingKpi = shooterKpiProcessor.getResult(mConfiguration.getTimeOutMillis(), new ShooterResultFetcher(), new ShooterKpiBuilder(shooterScenarioConfig, mKpiAnonymousFilter, mscoreConfiguration.gps_enabled.value.booleanValue()), new ShooterResultParser(), mscoreConfiguration.url, mscoreConfiguration, mscore, new ResultTerminationMapper());

                // Only the shooter field is replaced; the other mscore fields are kept from the
                // stored value.
                Mscore mscoreUpdated = mscore.newBuilder().shooter(new ShooterPartPojoAdapter().generateProtocolBufferFromKpi(shooterPostProcessingKpi.getShooterKpiPart())).build();
                update(mscoreUpdated);
            } else {
                EQLog.v(TAG, "Failed to get mscore kpi from Post processing tracker file");
            }

            EQLog.v(TAG, "Updated MScore kpi : " + kpi);

            return new KpiPostProcessorResult(mKpiPostProcessingTrackerFile, ScoringPostProcessor.this, mConfiguration);
        }
    }

}
