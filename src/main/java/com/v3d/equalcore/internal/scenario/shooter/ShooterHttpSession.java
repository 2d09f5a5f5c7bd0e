/*
 * Drives one Shooter HTTP test: run starts the tasks of a ShooterSocketManager that receives this
 * session as its listener, and the socket and raw data callbacks lead to a result. onFinish starts
 * raw data collection, onFinished stops the socket tasks, and onSocket stops collection, gathers
 * the snapshots and posts the result building to a Handler on the given looper, where
 * listener.onResult is called. abort may come from another thread; an AtomicBoolean lets its stop
 * work run only once, and the same flag is read later when the result is built. All collaborators
 * are created in the constructor from the scenario config and URL builder.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiCollector;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;
import com.v3d.equalcore.internal.scenario.rawdata.MScoreRawDataCollector;
import com.v3d.equalcore.internal.scenario.rawdata.RawDataListener;
import com.v3d.equalcore.internal.scenario.termination.ResultTerminationMapper;
import com.v3d.equalcore.internal.scenario.termination.SocketTerminationMapper;
import com.v3d.equalcore.internal.scenario.step.shooter.results.RcaCauseComputation;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterKpiBuilder;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultFetcher;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultParser;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

final class ShooterHttpSession extends Thread implements ShooterSocketListener, RawDataListener {

    /**
     * Set only by abort; onSocket and the result building read it.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);

    @NonNull
    private final ShooterSessionListener listener;

    /**
     * Holds the deadlineDurationMs constructor value. computeData subtracts it from the current
     * time to get the execution duration.
     */
    private long startTime = -1;

    @NonNull
    private final ShooterScenarioConfig scenarioConfig;

    @NonNull
    private final ShooterResultFetcher resultFetcher;

    @NonNull
    private final MScoreRawDataCollector rawDataCollector;

    @NonNull
    private final ShooterSocketManager socketManager;

    @NonNull
    private final ResultTerminationMapper terminationMapper;

    @NonNull
    private final ShooterUrlBuilder urlBuilder;

    @NonNull
    private final ShooterResultParser resultParser;

    @NonNull
    private final SocketTerminationMapper socketTerminationMapper;

    @NonNull
    private final ShooterKpiBuilder kpiBuilder;

    @NonNull
    private final ShooterKpiProcessor kpiProcessor;

    /**
     * Runs result building, and therefore the server fetch inside computeData, on the looper
     * passed to the constructor.
     */
    private final Handler handler;

    ShooterHttpSession(@NonNull Context context,
                       @NonNull ShooterScenarioConfig scenarioConfig,
                       @NonNull ShooterUrlBuilder urlBuilder,
                       boolean useNetworkInfos,
                       @NonNull KpiAnonymousFilter kpiAnonymousFilter,
                       @NonNull KpiProviderService kpiProviderService,
                       @NonNull GatewayKpiPartMapper gatewayKpiPartMapper,
                       long deadlineDurationMs,
                       @NonNull Looper looper,
                       @NonNull final EQServiceMode serviceMode,
                       @NonNull final ShooterSessionListener shooterSessionListener,
                       @NonNull final Set<Integer> palNbCells,
                       final boolean useContinuousPPGateway,
                       @NonNull final ShooterKpiProcessor kpiProcessor,
                       @Nullable final List<GatewayDataFetcherConfiguration> gatewayDataFetcherConfiguration) {
        this.scenarioConfig = scenarioConfig;
        this.listener = shooterSessionListener;
        this.urlBuilder = urlBuilder;
        this.startTime = deadlineDurationMs;
        this.kpiProcessor = kpiProcessor;

        resultFetcher = new ShooterResultFetcher();
        // The manager gets this session as its listener; String.valueOf turns a null operation URL
        // into the text "null".
        socketManager = new ShooterSocketManager(this, scenarioConfig.getNbSocket(), String.valueOf(urlBuilder.buildOperationUrl()), scenarioConfig.getDirection(), scenarioConfig.getVolume());
        // The collector reports through this session's onRawData, which forwards each item to the
        // session listener.
        rawDataCollector = new MScoreRawDataCollector(context, this, socketManager, new KpiCollector(kpiProviderService, gatewayKpiPartMapper), scenarioConfig, palNbCells, gatewayDataFetcherConfiguration, useContinuousPPGateway);
        kpiBuilder = new ShooterKpiBuilder(scenarioConfig, urlBuilder.getSessionId(), urlBuilder.getTestType(), kpiAnonymousFilter ,useNetworkInfos);
        terminationMapper = new ResultTerminationMapper();
        socketTerminationMapper = new SocketTerminationMapper(serviceMode);
        resultParser = new ShooterResultParser();

        handler = new Handler(looper);

        new RcaCauseComputation(scenarioConfig);
    }

    private void startSockets() {
        EQLog.i("V3D-EQ-HTTP-SSM", "start all sockets");
        // Called from run, so the socket tasks are started from this session's own thread.
        socketManager.startTasks();
    }

    @Override
    public void run() {
        startSockets();
    }

    @Override
    public void onFinished() {
        socketManager.stopTasks();
    }

    @Override
    public void onFinish() {
        rawDataCollector.start();
    }

    @Override
    public void onSocket(@NonNull final ShooterSocketSummary summary) {

        listener.onRawData(100, 350, null);
        // When not aborted, collection is stopped through abort and the thread sleeps for the
        // configured extra time so late logs can still arrive; after an abort, abort has already
        // called stopAndCollect.
        if (!aborted.get()) {
            rawDataCollector.abort();
            if(scenarioConfig.getLogsExtraTime() > 0){
                try {
                    Thread.sleep(scenarioConfig.getLogsExtraTime());
                } catch (final InterruptedException e) {
                    EQLog.w("V3D-EQ-HTTP-SSM", "Failed to wait for extra logs (" + e + ")");
                }
            }
        }

        // Collected on the calling thread; the list is captured by the posted runnable.
        final ArrayList<KpiSnapshot> rawData = rawDataCollector.stopAndCollect();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The abort flag is read when the runnable runs on the looper, not when it was
                // posted.
                listener.onResult(buildResult(summary, rawData), aborted.get());
            }
        });
    }

    @Override
    public void onRawData(int current, int total, @NonNull MScoreRawData result) {
        listener.onRawData(current, total, result);
    }

    /**
     * Abnormal end of test execution
     */
    public void abort(final String sessionId) {
        // compareAndSet lets only the first call stop collection and sockets; later calls just
        // log.
        if (aborted.compareAndSet(false,true)) {
            // The snapshots returned here are not used; onSocket collects the ones it passes on.
            rawDataCollector.stopAndCollect();
            socketManager.stopTasks();
        } else {
            EQLog.i("V3D-EQ-HTTP-SSM", "Shooter test already aborted");
        }
    }

    @NonNull
    private ShooterPostProcessingKpi buildResult(@NonNull final ShooterSocketSummary shooterSocketSummary,
                                                 @NonNull final ArrayList<KpiSnapshot> samplesResult) {

        // Passes the AtomicBoolean itself, so computeData reads the abort state when it runs.
        return kpiProcessor.computeData(
                shooterSocketSummary,
                samplesResult,
                startTime,
                scenarioConfig.getPostTimeout(),
                aborted,
                resultFetcher,
                socketTerminationMapper,
                kpiBuilder,
                resultParser,
                urlBuilder,
                terminationMapper);
    }

}
