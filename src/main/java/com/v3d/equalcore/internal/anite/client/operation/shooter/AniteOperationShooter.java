/*
 * Answers one remote shooter request by running a shooter scenario once and replying with the
 * capture's sid. handle() checks the step parameters on the caller's thread, then posts the
 * responder to this handler's looper, where dispatchMessage() calls runShooterTest(). That method
 * starts the ShooterStepExecutor built in the constructor, and its callback sends one reply
 * through the same responder. The reply is 200 with the sid, 500 when no KPI comes back, or 404
 * when a mandatory parameter is missing.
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
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanCache;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanResultMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.ScenarioCallback;
import com.v3d.equalcore.internal.scenario.bestserver.task.BestServerTask;
import com.v3d.equalcore.internal.scenario.probe.url.server.BestServerSelector;
import com.v3d.equalcore.internal.scenario.probe.url.server.DnsResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.HostResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerCandidates;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerStore;
import com.v3d.equalcore.internal.scenario.shooter.ConnectionTypeMapper;
import com.v3d.equalcore.internal.scenario.shooter.ShooterKpiPartFactory;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfigFactory;
import com.v3d.equalcore.internal.scenario.shooter.ShooterStepExecutor;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.counters.InternalCounters;

import java.util.ArrayList;

/**
 * Handle a simple shooter request. This will run a simple shooter sequence
 * and return the captured sid, to identify the capture.
 */
public class AniteOperationShooter extends WeakReferenceHandler<Context> implements RequestHandler, AniteServerParams {

    // Message ID
    private final static int MSG_HANDLE = 100;

    // Hold the configuration used by the shooter
    @NonNull
    private final ShooterStepConfig stepConfig;

    // The actual scenario runner for the shooter
    @NonNull
    private final ShooterStepExecutor scenarioExecutor;

    // Hold a list of mandatory keys. These have to appear in the parameter MAP of the request
    private final ArrayList<String> mandatoryKeys = new ArrayList<String>() {
        {
            // Every one of these keys must be present in stepConfig.getParameters(). containsAll()
            // ignores order and extra keys, so a map holding all five plus others passes, while a
            // map lacking only "volume" gets the 404 reply.
            add("da_direction");
            add("da_service");
            add("port");
            add("timeout");
            add("volume");
        }
    };

    /**
     * Builds the whole executor graph once per instance. The same stepConfig feeds the server
     * selection, the Wi-Fi gateway thresholds and the executor, so each instance serves only the
     * configuration it was given.
     */
    public AniteOperationShooter(@NonNull Context context,
                                 @NonNull ShooterStepConfig stepConfig,
                                 @NonNull ManagerRegistry managerRegistry,
                                 @NonNull KpiProviderService providerService,
                                 @NonNull KpiAnonymousFilter anonymousFilter,
                                 @NonNull Looper looper)
    {
        // Binds this handler to the given looper, so dispatchMessage() and therefore
        // runShooterTest() run on that looper's thread and not on the caller's.
        super(context, looper);
        this.stepConfig = stepConfig;
        // Create the best server selector
        ServerStore serverStore = new ServerStore(context, "com.v3d.equalcore.best_score_server_prefs", stepConfig.hashCode());
        // The candidate list is seeded from the configured URLs and backed by the same ServerStore
        // as the selector, so both read and write one set of stored server entries.
        ServerCandidates serverCandidates = new ServerCandidates(serverStore, (ArrayList) stepConfig.getUrls());
        DnsResolver resolver = new DnsResolver(new HostResolver());
        // The selector receives its own scenario config built from the portal URL, URLs, module,
        // service and parameters of this step, and it runs on the same looper as the executor.
        BestServerSelector bestServerSelector = new BestServerSelector(serverStore, serverCandidates, resolver, new BestServerTask(), new ShooterScenarioConfigFactory().create(null, stepConfig.getPortalUrl(),
                stepConfig.getUrls(), stepConfig.getMscoreModule(), stepConfig.getService(), stepConfig.getParameters()), looper);

        // Create the retry policy
        RetryPolicy retryPolicy = new RetryPolicy();

        // Create the scan helpers & mapper
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scanner is given the instance returned by ScanCache.getInstance() rather than a
        // fresh cache, so it works against whatever scan data that instance already holds.
        WifiAccessPointScanner wifiScanner = new WifiAccessPointScanner(context, ScanCache.getInstance(), new ScanResultMapper(), wifiManager);
        // A new counter set is created here, and its getCounterK() value goes only to the
        // KpiPostProcessorEngine passed to the executor.
        InternalCounters internalCounters = new InternalCounters();

        // Create the Gateway KPI part mapper
        GatewayKpiPartMapper gatewayKpiPartMapper = new GatewayKpiPartMapper(
                stepConfig.getRSSI24GHzThreshold(), stepConfig.getRSSI5GHzThreshold(),
                stepConfig.getPHYRate24GHzThreshold(), stepConfig.getPHYRate5GHzThreshold());

        // Create the shooter scenario executor
        scenarioExecutor = new ShooterStepExecutor(context,
                stepConfig, anonymousFilter, retryPolicy, managerRegistry, providerService, looper, bestServerSelector, new ConnectionTypeMapper(), new ShooterKpiPartFactory(), wifiScanner, new KpiPostProcessorEngine(internalCounters.getCounterK(), context, anonymousFilter, managerRegistry), gatewayKpiPartMapper);
    }

    /**
     * @param responder
     * provided by the server, which allow us to notify the end of execution
     */
    private void runShooterTest(@NonNull final Responder responder) {

        // Check that all mandatory keys are there
        if (!stepConfig.getParameters().keySet().containsAll(mandatoryKeys)) {

            // Return error
            responder.send(this, 404, "Missing mandatory fields");

            // Stop
            return;
        }

        // Run the scenario
        scenarioExecutor.start(EQServiceMode.OCM, new ScenarioCallback() {
            // Nothing happens when the scenario becomes ready. The reply is sent only from onKpi.
            @Override
            public void onReady() {
            }

            // Returns false for every scan report, whatever the step number.
            @Override
            public boolean onScan(int stepNumber, String scan) {
                return false;
            }

            @Override
            public void onConfig(int stepNumber, StepConfig stepConfig) {
            }

            @Override
            public void onStepData(int stepNumber, int progress, EQKpiInterface eqKpiInterface) {
                // Progress is logged only. The responder is not called until the final KPI
                // arrives.
                EQLog.i("ANITE-SERVER", "onStepProgress");
            }

            // This is the single place that answers the request. A non-null KPI is cast to
            // ShooterKpi and its sid is sent with code 200, and a null KPI sends 500. The
            // timestamp is used only in the log line.
            @Override
            public void onKpi(EQKpiInterface kpi, long timeStamp) {
                EQLog.i("ANITE-SERVER", "onStepComplete(" + timeStamp + ")");
                // Return the associated SID
                if (kpi != null)
                    responder.send(AniteOperationShooter.this, 200, ((ShooterKpi)kpi).getShooterKpiPart().getSid());
                else
                    responder.send(AniteOperationShooter.this, 500, "Failed to run shooter test");
            }
        }, System.currentTimeMillis(), 1);
    }

    /**
     * Runs on the looper thread and unpacks the Responder that handle() stored in message.obj.
     */
    @Override
    protected void dispatchMessage(@NonNull Context context, Message message) {

        // Only MSG_HANDLE is acted on, and a message with any other what value is dropped without
        // a reply.
        switch (message.what) {
            case MSG_HANDLE:
                // Run on the loop thread
                runShooterTest((Responder)message.obj);
                break;
        }
    }

    /**
     * Entry point for a request, called on the caller's thread. A missing key is reported at once
     * with 404, with no message posted. Otherwise the responder travels in the message so the
     * scenario starts on the looper thread.
     */
    @Override
    public void handle(@NonNull Responder responder) {

        // Check that all mandatory keys are there
        if (!stepConfig.getParameters().keySet().containsAll(mandatoryKeys)) {

            // Return error
            responder.send(this, 404, "Missing mandatory fields");
        } else
            // Send the message to the looper thread
            sendMessage(obtainMessage(MSG_HANDLE, responder));
    }
}
