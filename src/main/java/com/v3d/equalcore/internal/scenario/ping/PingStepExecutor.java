/*
 * Runs one ping scenario step by building an EQPingKpi, starting network (and, when configured,
 * GPS) collection, and launching a PingThread that measures a TCP connect time off the caller's
 * thread. When the thread ends it calls requestPause on the PauseHandler, which is built with this
 * executor as its StepLifecycle and the step's looper; pause then completes the KPI and sends it
 * back. handleScanResult cuts a running thread short. createKpi and createFailedKpi build a KPI
 * straight away without any network test. The pingKpi field is shared: startTest and buildPingKpi
 * assign it, while pause and handleScanResult read it.
 */
package com.v3d.equalcore.internal.scenario.ping;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.PauseHandler;
import com.v3d.equalcore.internal.scenario.probe.StepLifecycle;

import java.util.ArrayList;

public class PingStepExecutor extends EQBaseStepExecutor<PingStepConfig> implements StepLifecycle {

    /**
     * The ping thread that asynchronously runs the pings
     */
    private PingThread pingThread;

    /**
     * Passed to every PingThread this executor starts; the thread calls requestPause on it once
     * its test is over.
     */
    private final PauseHandler handler;

    /**
     * Assigned by startTest and overwritten by buildPingKpi; pause dereferences it, so pause needs
     * a prior startTest (or buildPingKpi) call.
     */
    private EQPingKpi pingKpi;


    public PingStepExecutor(@NonNull final Context context,
                            @NonNull final PingStepConfig config,
                            @NonNull final KpiAnonymousFilter kpiAnonymousFilter,
                            @NonNull final RetryPolicy retryPolicy,
                            @NonNull final ManagerRegistry providerManager,
                            @NonNull final KpiProviderService kpiProviderService,
                            @NonNull final Looper looper) {

        super(context, config, retryPolicy, providerManager,kpiProviderService, kpiAnonymousFilter, looper);
        // The handler gets this executor, so the pause request made by the ping thread comes back
        // to the StepLifecycle methods here.
        handler = new PauseHandler(this, looper);
    }



    @Override
    public void startTest(@NonNull EQServiceMode mode, long startTime, int index) {
        // Step 1 : creates EQKpiPing
        pingKpi = new EQPingKpi(mode);

        // Step 2 : fills EQKpiPing part1: common to all the scenario steps
        configWrapper.applyGpsStatus(pingKpi);

        // Step 2.1 : fills EQKpiPing part2: GPS information if requested
        if (config.getGps().isEnabled()) {
            // Location is only requested when GPS is enabled; handleScanResult applies the same
            // check before stopping the GPS and activity parts.
            requestLocation(pingKpi);
        }

        // Store the 2G 3G 4G infos
        providerManager.startKpi(pingKpi.getNetworkInfos());

        // fill KpiPartScenarioMeasurement
        EQKpiBuilder.getInstance().fillKpiWithIteration(pingKpi, System.currentTimeMillis(), startTime, index, providerManager);

        // Step 3 : starts the ping thread
        pingThread = new PingThread(handler, pingKpi, config);
        // start returns at once, so startTest does not wait for the ping; the result arrives later
        // through pause.
        pingThread.start();
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode mode, long startTime, int index, String abortReason) {
        // Identical to createKpi: both build a KPI that is already ended with the given abort
        // reason.
        return buildPingKpi(config, mode, startTime, index, abortReason, -1);
    }


    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        // DATA is the only resource this step declares.
        ArrayList<Resource> resources = new ArrayList<>();
        resources.add(Resource.DATA);
        return resources;
    }

    @Override
    public boolean handleScanResult(String abortReason) {
        // Returns false when no thread was ever started or it has already finished, so the caller
        // knows there was nothing to abort.
        if (pingThread == null || pingThread.getState() == Thread.State.TERMINATED) {
            return false;
        }

        // Save partial KPI
        if (pingKpi != null) {

            // GPS info
            if (config.getGps().isEnabled()) {
                // Stopped only under the same GPS condition that made startTest request a
                // location.
                providerManager.stopKpi(pingKpi.getGpsInfos());
                providerManager.stopKpi(pingKpi.getActivity());
            };

            // Network info
            providerManager.stopKpi(pingKpi.getNetworkInfos());
        }

        // Any code other than 1 sets the thread's aborted flag, so its result ends with end id 5
        // and this reason; closing its socket also unblocks a pending connect.
        pingThread.abortSession(2, abortReason);
        return true;
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode mode, long startTime, int index, String abortReason) {
        return buildPingKpi(config, mode, startTime, index, abortReason, -1);
    }

    /**
     * Replaces pingKpi with a new KPI filled with iteration and end data, and marks it with end id
     * 5, the configured URL and timeout, and the abort reason as termination code.
     */
    private EQKpiBase buildPingKpi(PingStepConfig config, EQServiceMode mode, long startTime, int index, String abortReason, int endId) {
        pingKpi = new EQPingKpi(mode);
        EQKpiBuilder.getInstance().fillKpiWithIteration(pingKpi, System.currentTimeMillis(),  startTime, index, providerManager);
        EQKpiBuilder.getInstance().fillKpiEnd(pingKpi, providerManager);
        pingKpi.getPingKpiPart().setTimeout(config.getTimeout());
        pingKpi.getPingKpiPart().setUrl(config.getUrl());
        pingKpi.getPingKpiPart().setEndId(5);
        pingKpi.getPingKpiPart().setTerminaisonCode(abortReason);
        return pingKpi;
    }

    @Override
    public void pause() {
        // Persists the KPIs
        providerManager.fillKpi(pingKpi.getIpAddressKpiPart());
        providerManager.stopKpi(pingKpi.getNetworkInfos());

        // KPI fill
        EQKpiBuilder.getInstance().fillKpiEnd(pingKpi, providerManager);

        // send back the result
        sendResultAt(pingKpi, config.getGps().isEnabled(), System.currentTimeMillis());
    }
}
