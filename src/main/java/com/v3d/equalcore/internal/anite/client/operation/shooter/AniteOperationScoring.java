/*
 * Runs a scoring test on request and replies with its result. handle checks that the step
 * parameters contain every mandatory key, then posts a message so that runScoring executes on the
 * handler's looper. runScoring starts a ScoringStepExecutor that the constructor wires with server
 * selection, retry, Wi-Fi scanning, gateway mapping and KPI post-processing, and the executor's
 * onKpi callback sends the outcome through the same responder. Missing keys give status 404, a
 * finished test gives 200 with the shooter part's sid, and a null KPI gives 500.
 */
package com.v3d.equalcore.internal.anite.client.operation.shooter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.anite.client.AniteServerParams;
import com.v3d.equalcore.internal.anite.client.i.RequestHandler;
import com.v3d.equalcore.internal.anite.client.i.Responder;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanCache;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanResultMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.ScenarioCallback;
import com.v3d.equalcore.internal.scenario.probe.url.server.BestServerSelector;
import com.v3d.equalcore.internal.scenario.probe.url.server.DnsResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.HostResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerCandidates;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerStore;
import com.v3d.equalcore.internal.scenario.bestserver.task.BestServerTask;
import com.v3d.equalcore.internal.scenario.shooter.ConnectionTypeMapper;
import com.v3d.equalcore.internal.scenario.shooter.ScoringStepExecutor;
import com.v3d.equalcore.internal.scenario.shooter.ShooterKpiPartFactory;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfigFactory;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

import java.net.URL;
import java.util.ArrayList;

public class AniteOperationScoring extends WeakReferenceHandler<Context> implements RequestHandler, AniteServerParams {

    /**
     * Message code used to pass the responder from handle to dispatchMessage.
     */
    private static final int MSG_RUN_SCORING = 100;

    /**
     * Parameter keys that must all be present in the step config before a scoring run may start;
     * order and duplicates do not matter because only containsAll is used.
     */
    private class MandatoryFieldList extends ArrayList<String> {

        MandatoryFieldList(AniteOperationScoring task) {
            super();

            add("emodel_buffer_jitter");
            add("emodel_cbr");
            add("emodel_duration");
            add("emodel_period");
            add("emodel_vbr");
            add("emodel_vbr_percent");
            add("port");
            add("da_service");
        }
    }

    @NonNull
    private final ScoringStepExecutor executor;

    @NonNull
    private final ScoringStepConfig stepConfig;

    private final ArrayList<String> mandatoryFields;

    public AniteOperationScoring(@NonNull final Context context,
                                 @NonNull final ScoringStepConfig stepConfig,
                                 @NonNull final ManagerRegistry managerRegistry,
                                 @NonNull final KpiProviderService kpiProviderService,
                                 @NonNull final KpiAnonymousFilter kpiAnonymousFilter,
                                 @NonNull final Looper looper) {
        super(context, looper);

        mandatoryFields = new MandatoryFieldList(this);

        this.stepConfig = stepConfig;

        ServerStore serverStore = new ServerStore(context, "com.v3d.equalcore.best_score_server_prefs", stepConfig.hashCode());
        // The cast requires getUrls to return an ArrayList at runtime; any other List type throws
        // ClassCastException here, during construction.
        BestServerSelector bestServerSelector = new BestServerSelector(
                serverStore,
                new ServerCandidates(serverStore, (ArrayList<URL>) stepConfig.getUrls()),
                new DnsResolver(new HostResolver()),
                new BestServerTask(),
                new ShooterScenarioConfigFactory().create(null, stepConfig.getPortalUrl(), stepConfig.getUrls(), stepConfig.getMscoreModule(),
                        stepConfig.getService(), stepConfig.getParameters()), looper);

        RetryPolicy retryPolicy = new RetryPolicy();

        // The Wi-Fi manager is taken from the application context and passed, together with the
        // ScanCache instance from getInstance, to the access point scanner.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiAccessPointScanner wifiAccessPointScanner = new WifiAccessPointScanner(context,
                ScanCache.getInstance(),
                new ScanResultMapper(),
                wifiManager);
        // The RSSI and PHY rate thresholds for the 2.4 GHz and 5 GHz bands come straight from the
        // step config.
        GatewayKpiPartMapper mapper = new GatewayKpiPartMapper(
                stepConfig.getRSSI24GHzThreshold(),
                stepConfig.getRSSI5GHzThreshold(),
                stepConfig.getPHYRate24GHzThreshold(),
                stepConfig.getPHYRate5GHzThreshold());

        // All collaborators are built once here, so every run of this handler reuses the same
        // executor, selector and scanner.
        this.executor = new ScoringStepExecutor(context,
                stepConfig,
                kpiAnonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                looper,
                bestServerSelector,
                new ConnectionTypeMapper(),
                new ShooterKpiPartFactory(),
                wifiAccessPointScanner,
                new KpiPostProcessorEngine(new InternalCounters().getCounterK(), context, kpiAnonymousFilter, managerRegistry)
                , mapper);
    }

    /**
     * Repeats the mandatory-field check on the looper thread, so a message that reaches this
     * method by a route other than handle still gets a 404 before the executor starts.
     */
    private void runScoring(@NonNull final Responder responder) {

        if (!stepConfig.getParameters().keySet().containsAll(mandatoryFields)) {
            responder.send(this, 404, "Missing mandatory fields");
            return;
        }

        // Starts one run in OCM mode with the current time as the start time. The callback
        // captures the responder, so it outlives this method and answers asynchronously.
        executor.start(
                EQServiceMode.OCM,
                new ScenarioCallback() {
                    @Override
                    public void onReady() {

                    }

                    // Returns false for every scan; the callback does not act on scans.
                    @Override
                    public boolean onScan(int stepNumber, String scan) {
                        return false;
                    }

                    @Override
                    public void onStepData(int stepNumber, int progress, EQKpiInterface kpiInterface) {
                        EQLog.i("ANITE-SERVER", "onStepProgress");
                    }

                    @Override
                    public void onConfig(int stepNumber, StepConfig stepConfig) {

                    }

                    // Sends one response per call: a non-null KPI is cast to ScoringKpi and its
                    // shooter part's sid is sent with 200, while a null KPI gives 500. A KPI of
                    // any other type would throw ClassCastException here.
                    @Override
                    public void onKpi(EQKpiInterface kpiInterface, long stepNumber) {
                        EQLog.i("ANITE-SERVER", "onStepComplete(" + stepNumber + ")");
                        if (kpiInterface != null) {
                            responder.send(AniteOperationScoring.this, 200, ((ScoringKpi) kpiInterface).getShooterKpiPart().getSid());
                        } else {
                            responder.send(AniteOperationScoring.this, 500, "Failed to run ScoringKpi test");
                        }
                    }
                },
                System.currentTimeMillis(), 1);
    }

    @Override
    protected void dispatchMessage(@NonNull final Context context, Message msg) {
        if (msg.what == MSG_RUN_SCORING) {
            runScoring((Responder) msg.obj);
        }
    }

    @Override
    public void handle(@NonNull final Responder responder) {
        if (!stepConfig.getParameters().keySet().containsAll(mandatoryFields)) {
            responder.send(this, 404, "Missing mandatory fields");
            return;
        }
        sendMessage(obtainMessage(MSG_RUN_SCORING, responder));
    }
}
