/*
 * Runs one HTTP test step: startTest creates an EQHttpKpi, picks the step details for the network
 * generation seen at start, and hands them to a SocketManager that reports back through the
 * handler field. Progress reaches onResult and becomes step progress, and the final EQHttpKpiPart
 * reaches onKpiPart, which closes capture and sends the finished KPI. The handler callbacks read
 * kpi without a null check, so they rely on startTest having set it. Cancelled and failed steps go
 * through buildKpi, which creates the KPI itself if startTest never did.
 */
package com.v3d.equalcore.internal.scenario.http;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQHttpRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.StepListener;
import com.v3d.equalcore.internal.api.ManagerRegistry;

import java.util.ArrayList;

public class HttpStepExecutor extends EQBaseStepExecutor<HttpStepConfig> implements StepListener {

    @Nullable
    private HttpStepDetailConfig stepDetails;
    private EQHttpKpi kpi;
    /**
     * Stays null until startTest finds details for the generation, which lets handleScanResult
     * report whether there was a runner to stop.
     */
    private SocketManager runner;
    /**
     * Field initializers run after the super constructor, so looper is read once the base class
     * has been built.
     */
    private final HttpStepHandler handler = new HttpStepHandler(looper) {

        @Override
        public void onKpiPart(EQHttpKpiPart kpiPart) {
            // Stores the final part, stops network-info capture, fills the end data and sends the
            // result stamped with the current time, with GPS included when the config enables it.
            kpi.setHttpKpiPart(kpiPart);
            providerManager.fillKpi(kpi.getIpAddressKpiPart());
            providerManager.stopKpi(kpi.getNetworkInfos());
            EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);
            sendResultAt(kpi, config.getGps().isEnabled(), System.currentTimeMillis());
        }

        @Override
        public void onResult(int state, int percentage, EQHttpRawData data) {
            EQHttpRawData rawData = data;
            // At 200, only the current techno is reported
            if (percentage == 200) {
                // registerIpListener reads the start technology, so this reports the generation
                // seen at start rather than the current one.
                rawData = new EQHttpRawData();
                rawData.setTechno(registerIpListener());
            }
            onStepProgress2(state, percentage, rawData);
        }
    };

    public HttpStepExecutor(@NonNull Context cx,
                            @NonNull HttpStepConfig stepConfig,
                            @NonNull KpiAnonymousFilter anonymousFilter, @NonNull RetryPolicy retryPolicy, @NonNull ManagerRegistry registry, @NonNull KpiProviderService kpiProviderService, @NonNull Looper looper) {
        super(cx, stepConfig, retryPolicy, registry, kpiProviderService, anonymousFilter, looper);
    }

    /**
     * Return the network generation for the test, 4G when unknown or GSM
     */
    private EQNetworkDetailedGeneration registerIpListener() {
        // Needs kpi already filled with its start technology. For example, a GSM or UNKNOWN start
        // is reported as NORM_4G, while other norms pass through unchanged.
        EQNetworkDetailedGeneration networkDetailedGeneration = kpi.getTechnologyStart().getTechnologyBearer().getNorm();
        if (networkDetailedGeneration == EQNetworkDetailedGeneration.UNKNOWN || networkDetailedGeneration == EQNetworkDetailedGeneration.NORM_GSM) {
            networkDetailedGeneration = EQNetworkDetailedGeneration.NORM_4G;
        }
        return networkDetailedGeneration;
    }

    @Override
    public int getTimeout() {
        // The configured timeout is in seconds, so 30 becomes 30000 ms; the result is 0 before
        // startTest resolves details or when no details exist for the generation.
        return stepDetails != null ? stepDetails.getTimeOut() * 1000 : 0;
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode qosMode, long elapsedTimeReference, int stepId, String errorMsg) {
        EQLog.v("ACME-EQ-HTTP-SSM", "Failed step : " + errorMsg);
        // End id 2 marks a failure, where createKpi passes 5 for a cancel; both fill the same kpi
        // through buildKpi.
        return buildKpi(config, qosMode, elapsedTimeReference, stepId, errorMsg, 2);
    }

    @Override
    @NonNull
    protected ArrayList<Resource> getResources() {
        ArrayList<Resource> resources = new ArrayList<>();
        // DATA is the only resource this step declares.
        resources.add(Resource.DATA);
        return resources;
    }

    @Override
    public void startTest(@NonNull EQServiceMode qosMode, long elapsedTimeReference, int stepId) {
        EQLog.i("ACME-EQ-HTTP-SSM", "Start HTTP step (" + config + ")");

        onStepReady();

        // Create internal KPI
        kpi = new EQHttpKpi(qosMode);

        // fill part of kpi
        configWrapper.applyGpsStatus(kpi);

        // Build
        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), elapsedTimeReference, stepId, providerManager);

        EQLog.i("ACME-EQ-HTTP-SSM", "Get the URL to load for the techno " + kpi.getRadioInfoStart().getTechnology());
        // Get the network norm for the beginning of the test
        EQNetworkDetailedGeneration networkDetailedGeneration = registerIpListener();
        // The lookup uses the mapped generation, so a GSM or UNKNOWN start is looked up as 4G;
        // null means no URL is configured and the step ends at once.
        stepDetails = config.getDetails(networkDetailedGeneration);
        if (stepDetails != null) {

            EQHttpRawData rawData = new EQHttpRawData();
            rawData.setTechno(networkDetailedGeneration);
            // Posting queues the initial progress (state 0, 100) on the handler looper, so
            // onResult runs after this method rather than inside it.
            handler.postResult(0, 100, rawData);

            // Start network info capture
            providerManager.startKpi(kpi.getNetworkInfos());

            HttpStepDetailConfig infos = stepDetails;
            kpi.getHttpKpiPart().setDirection(infos.getDirection().getDataKey());
            kpi.getHttpKpiPart().setTimeout(infos.getTimeOut());
            kpi.getHttpKpiPart().setUrl(infos.getUrl());

            // check Modes activation
            if (config.getGps().isEnabled()) {
                // SSM asks for a fresh location, while other modes only read GPS and activity
                // through the provider; handleScanResult stops those two captures.
                if (qosMode == EQServiceMode.SSM) {
                    // open GPS
                    requestLocation(kpi);
                } else {
                    // read GPS
                    providerManager.startKpi(kpi.getGpsInfos());
                    providerManager.startKpi(kpi.getActivity());
                }
            }

            // Create the Run
            runner = new SocketManager(handler, stepDetails, kpi, providerManager);
            // Latency is set only in OCM; other modes keep the runner's own setting.
            if (qosMode == EQServiceMode.OCM) {
                boolean needLatency = config.isLatencyEnabled();
                runner.setLatencyEnabled(needLatency);
                EQLog.d("ACME-EQ-SCENARIO", "Run latency test on HTTP :" + needLatency);
            }

            // Run
            runner.start();
        } else {
            // No url list for thios techno
            sendResultAt(createKpi(qosMode, elapsedTimeReference, stepId, "NO URL DEFINED"), false, System.currentTimeMillis());
        }


    }

    @Override
    public boolean handleScanResult(String scanId) {
        EQLog.d("ACME-EQ-SCENARIO", "stop");
        //try to stop GPS
        if (kpi != null && config.getGps().isEnabled()) {
            providerManager.stopKpi(kpi.getGpsInfos());
            providerManager.stopKpi(kpi.getActivity());
        }

        if (runner != null) {
            // Returns true only when a runner exists to receive the stop request.
            runner.requestStop(scanId);
            return true;
        }

        return false;
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode qosMode, long elapsedTimeReference, int stepId, String errorMsg) {
        EQLog.v("ACME-EQ-HTTP-SSM", "Cancel step : " + errorMsg);
        return buildKpi(config, qosMode, elapsedTimeReference, stepId, errorMsg, 5);
    }


    private EQKpiBase buildKpi(@NonNull HttpStepConfig stepConfig, EQServiceMode qosMode, long elapsedTimeReference, int stepId, String errorMsg, int endId) {
        // Reuses the kpi from startTest when there is one, so a cancel after start keeps its start
        // data; otherwise it builds a fresh one.
        if (kpi == null) {

            // Creates internal KPI
            kpi = new EQHttpKpi(qosMode);

            // Build
            EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), elapsedTimeReference, stepId, providerManager);
        }
        // Details come from the start radio technology's norm; when none exist, only the direction
        // is set, taken from the step config.
        HttpStepDetailConfig infos = stepConfig.getDetails(kpi.getRadioInfoStart().getTechnology().getNorm());
        kpi.getHttpKpiPart().setEndId(endId);
        kpi.getHttpKpiPart().setTerminaisonCode(errorMsg);
        if (infos != null) {
            kpi.getHttpKpiPart().setAbstractSize(infos.getSize());
            kpi.getHttpKpiPart().setNbSockets(infos.getSocket());
            kpi.getHttpKpiPart().setTimeout(infos.getTimeOut());
            kpi.getHttpKpiPart().setUrl(infos.getUrl());

            kpi.getHttpKpiPart().setDirection(infos.getDirection().getDataKey());
        } else {
            kpi.getHttpKpiPart().setDirection(stepConfig.getDirection().getDataKey());
        }

        // Build Kpi
        EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);

        return kpi;
    }
}
