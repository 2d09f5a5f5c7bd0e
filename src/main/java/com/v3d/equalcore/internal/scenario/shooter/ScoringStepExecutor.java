/*
 * Runs one scoring step. startTest builds a ScoringKpi and asks the BestServerSelector for a
 * server. On success, finishStep builds the operation URL and starts a ShooterHttpSession; its
 * listener fills the KPI's end parts, then either saves a post-processing tracker or hands the KPI
 * on. Progress samples and results are posted through ScoringHandler, so onStepProgress2 and
 * sendResultAt run on the looper given to the constructor. The kpi field is shared by startTest,
 * finishStep, the session callbacks and buildCancelledKpi. Failure paths send a KPI whose shooter
 * part carries the end status and a status code of 2 or 5.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ScoringKpiPojoAdapter;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ScoringRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanListener;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.StepListener;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.probe.url.server.BestServerSelector;
import com.v3d.equalcore.internal.scenario.probe.url.server.ProbeConfig;
import com.v3d.equalcore.internal.scenario.bestserver.listener.ServerStatusListener;
import com.v3d.equalcore.internal.scenario.step.shooter.results.RcaCauseComputation;
import com.v3d.equalcore.internal.task.serializer.ScenarioStepSerializer;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.postprocessingkpi.proto.model.MScoreConfiguration;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import fr.v3d.model.proto.BoolValue;
import fr.v3d.model.proto.StringValue;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ScoringStepExecutor extends EQBaseStepExecutor<ScoringStepConfig> implements StepListener  {

    /**
     * Captured once when the executor is built and passed to every ShooterHttpSession it creates,
     * so it is not reset by later startTest calls.
     */
    private final long creationTimeMillis = System.currentTimeMillis();
    /**
     * Set by startTest; onResult uses it to reject gateway data whose timestamp is older than the
     * current run.
     */
    private long startTimeMillis;

    private final ScoringHandler scoringHandler;
    /**
     * Null until startTest or buildCancelledKpi creates one; dispatchRawData, finishStep and the
     * session callbacks read it without a null check, so they rely on startTest having run first.
     */
    private ScoringKpi kpi;
    /**
     * Null until finishStep finds a non-empty operation URL; while it is null, handleScanResult
     * has nothing to abort and returns false.
     */
    private ShooterHttpSession scoringRunner;

    /**
     * Built in finishStep from the selected portal URL, then reused for the URL builder, the KPI
     * processor and the serialized step config in the post-processing tracker.
     */
    @Nullable
    private ShooterScenarioConfig mscoreStepConfig;

    @NonNull
    private final BestServerSelector shooterStepFactory;
    @NonNull
    private final ConnectionTypeMapper errorHandlingPolicy;
    @NonNull
    private final ShooterKpiPartFactory shooterKpiFactory;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    @NonNull
    private final WifiAccessPointScanner wifiScanner;
    @NonNull
    private KpiPostProcessorEngine postProcessorEngine;
    @NonNull
    private final GatewayKpiPartMapper gatewayKpiFactory;

    /**
     * The handler is bound to the same looper that is passed to the base executor, so posted
     * progress and results are handled on that looper's thread.
     */
    public ScoringStepExecutor(@NonNull Context context,
                               @NonNull ScoringStepConfig config,
                               @NonNull KpiAnonymousFilter anonymousFilter,
                               @NonNull RetryPolicy retryPolicy,
                               @NonNull ManagerRegistry providerManager,
                               @NonNull KpiProviderService contextProvider,
                               @NonNull Looper looper,
                               @NonNull BestServerSelector shooterStepFactory,
                               @NonNull ConnectionTypeMapper errorHandlingPolicy,
                               @NonNull ShooterKpiPartFactory shooterKpiFactory,
                               @NonNull WifiAccessPointScanner wifiScanner,
                               @NonNull KpiPostProcessorEngine postProcessorEngine,
                               @NonNull GatewayKpiPartMapper gatewayKpiFactory) {
        super(context, config, retryPolicy, providerManager, contextProvider, anonymousFilter, looper);
        this.scoringHandler = new ScoringHandler(this, looper);
        this.shooterStepFactory = shooterStepFactory;
        this.errorHandlingPolicy = errorHandlingPolicy;
        this.shooterKpiFactory = shooterKpiFactory;
        this.anonymousFilter = anonymousFilter;
        this.wifiScanner = wifiScanner;
        this.postProcessorEngine = postProcessorEngine;
        this.gatewayKpiFactory = gatewayKpiFactory;
    }

    @Override
    public int getTimeout() {
        return config.getTimeoutInMilliseconds();
    }

    /**
     * Stops the access-point scan, but only when the step config enables scanning. It is called
     * after a failed server selection, after a session result and when no URL can be built.
     */
    private void registerIpListener() {
        if (config.shouldStartScan()) {
            wifiScanner.stopScan();
        }
    }

    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        ArrayList<Resource> resources = new ArrayList<>();
        resources.add(Resource.DATA);
        return resources;
    }

    /**
     * Builds the KPI through buildCancelledKpi with status code 2; createKpi uses the same path
     * with code 5.
     */
    @Override
    public EQKpiBase createFailedKpi(EQServiceMode mode, long endTime, int endId, String endStatus) {
        EQLog.v("V3D-EQ-HTTP-SSM", "Failed step : " + endStatus);

        return buildCancelledKpi(mode, endTime, endId, endStatus, 2);
    }

    /**
     * Stops the GPS and activity providers only when a KPI exists and GPS is enabled, then aborts
     * the running session with the given status. It returns true only when a session was there to
     * abort.
     */
    @Override
    protected boolean handleScanResult(String endStatus) {
        EQLog.d("V3D-EQ-SCENARIO", "stop");

        if (kpi != null && config.getGps().isEnabled()) {
            providerManager.stopKpi(kpi.getGpsInfos());
            providerManager.stopKpi(kpi.getActivity());
        }

        if (scoringRunner != null) {
            scoringRunner.abort(endStatus);
            return true;
        }
        return false;
    }

    /**
     * Routes every progress sample, from this class and from the session, through the handler so
     * the consumer always runs on the looper thread.
     */
    private void dispatchRawData(int endStatus, int endId, MScoreRawData rawData) {
        ScoringRawData scoringRawData = (ScoringRawData) rawData;
        // A sample with id 200 is replaced by an all-zero sample that keeps only the start
        // bearer's norm; this needs kpi to be set, which startTest does before any sample is sent.
        if (endId == 200) {
            // Propagate 0 values
            scoringRawData = new ScoringRawData(0, 0, 0, 0, 0, kpi.getTechnologyStart().getTechnologyBearer().getNorm(), null, 0);
        }

        scoringHandler.enqueueRawData(endStatus, endId, scoringRawData);
    }

    /**
     * Starts a scan only when WiFi is connected, the current bearer is WIFI and scanning is
     * enabled in the config. Every other case reports onScanError with the reason, so the listener
     * always gets exactly one outcome from this method.
     */
    @Override
    protected void reportNotOverridden(@NonNull DeviceState deviceState, @NonNull ScanListener scanListener) {

        if (deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED) {
            // Queries a fresh technology part from the provider at call time, rather than the one
            // stored in the KPI.
            EQNetworkType eqNetworkType = providerManager.fillKpi(new EQTechnologyKpiPart()).getTechnologyBearer();
            if (eqNetworkType == EQNetworkType.WIFI && config.shouldStartScan()) {
                wifiScanner.startScan(scanListener);
            } else {
                scanListener.onScanError("Won't launch scan, techno bearer = " + eqNetworkType.getLabel() + ", config enabled = " + config.shouldStartScan());
            }
        } else {
            scanListener.onScanError("Not connected to WiFi");
        }
    }


    /**
     * Creates a fresh KPI, fills its start iteration data and optionally selects a CPE gateway. It
     * then builds the probe config from the start parts, sends a (0, 50) progress sample and
     * starts server selection; the outcome continues in finishStep or in onFailure.
     */
    @Override
    protected void startTest(@NonNull final EQServiceMode endStatusEnum, final long endId, final int endTime) {
        EQLog.i("V3D-EQ-HTTP-SSM", "Start SCORING step (" + config + ")");
        onStepReady();

        kpi = new ScoringKpi(endStatusEnum);
        configWrapper.applyGpsStatus(kpi);
        // Taken after the KPI is created; gateway data stamped earlier than this is ignored later
        // in onResult.
        startTimeMillis = System.currentTimeMillis();
        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, startTimeMillis, endId, endTime, providerManager);

        if (config.shouldStartCPEScan()) {
            RetryGatewaySelector retryGatewaySelector = new RetryGatewaySelector(config, 3);
            retryGatewaySelector.selectGateway(providerManager);
        }

        // Reads the start bearer, cell id and BSSID that fillKpiWithIteration has just filled, so
        // this must come after that call.
        ProbeConfig probeConfig = ProbeConfig.builder()
                .technologyBearer(kpi.getTechnologyStart().getTechnologyBearer())
                .cellId(kpi.getRadioInfoStart().getProtoCid())
                .bssid(kpi.getWifiInfoStart().getBssid())

                .dqaId(contextProvider.getAgentInfoManager().getDqaId())
                .campaignId(config.getCampaignId())
                .build();

        dispatchRawData(0, 50, new ScoringRawData(0, 0, 0, 0, 0, kpi.getTechnologyStart().getTechnologyBearer().getNorm(), null, 0));

        shooterStepFactory.startServerSelection(new ServerStatusListener() {
            @Override
            public void onSuccess(@NonNull String portalUrl, long resolvedDuration) {
                finishStep(endStatusEnum, endId, endTime, portalUrl, resolvedDuration);
            }

            @Override
            public void onFailure(int duration, String status) {
                // Same zero sample as the initial one, except that the selection duration goes in
                // the last field.
                ScoringRawData scoringRawData = new ScoringRawData(0, 0, 0, 0, 0, kpi.getTechnologyStart().getTechnologyBearer().getNorm(), null, duration);

                // Stop the WiFi scan
                registerIpListener();
                dispatchRawData(0, 50, scoringRawData);

                // The mapped value picks the outcome. With 2, nothing is sent. With 0, a failed
                // KPI (code 2) is sent. Any other value sends a cancelled KPI (code 5). Both sends
                // pass false for GPS and the current time.
                switch (errorHandlingPolicy.mapConnectionType(duration)) {
                    case 2:
                        // Nothing to do
                        break;
                    case 0:
                        // This local name hides the field, but createFailedKpi returns the field's
                        // object anyway.
                        EQKpiBase kpi = createFailedKpi(endStatusEnum, endId, endTime, status);
                        sendResultAt(kpi, false, System.currentTimeMillis());
                        break;
                    default:
                        // No result: send a kpi with the error to the server
                        EQKpiBase cancelledKpi = createKpi(endStatusEnum, endId, endTime, status);
                        sendResultAt(cancelledKpi, false, System.currentTimeMillis());
                        break;
                }
            }
        }, probeConfig);
    }

    /**
     * Synchronized on the executor. It refills the iteration data at the portal end time and
     * builds the step config and URL. It then either starts the session or, when no URL comes out,
     * sends a cancelled KPI marked "NO URL DEFINED" at that same end time.
     */
    private synchronized void finishStep(@NonNull EQServiceMode endStatusEnum, final long endId, final int endTime, @NonNull String portalUrl, long resolvedDuration) {
        long endPortalTime = System.currentTimeMillis();

        EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, endPortalTime, endId, endTime, providerManager);
        // The start access-point part is filled only when the start bearer is WIFI and scanning is
        // enabled, using the configured channels and the four RSSI/SINR interference thresholds.
        if (kpi.getTechnologyStart().getTechnologyBearer().equals(EQNetworkType.WIFI) && config.shouldStartScan()) {
            providerManager.fillKpiWithParams(kpi.getWifiAccessPointKpiPart(), config.getWifiChannels()
                    , config.getCarrierInterferenceRSSI24GHzThreshold()
                    , config.getCarrierInterferenceRSSI5GHzThreshold()
                    , config.getCarrierInterferenceSINR24GHzThreshold()
                    , config.getCarrierInterferenceSINR5GHzThreshold());
        }

        // Receives the selected portal URL as its first argument; buildCancelledKpi builds the
        // same config with null there.
        mscoreStepConfig = new ShooterScenarioConfigFactory().create(portalUrl,
                config.getPortalUrl(),
                config.getUrls(),
                config.getMscoreModule(),
                config.getService(),
                config.getParameters());

        final ShooterUrlBuilder urlBuilder = new ShooterUrlBuilder(this.contextProvider.getAgentInfoManager().getDqaId(),
                config.getCampaignId(),
                mscoreStepConfig,
                kpi.getTechnologyStart().getTechnologyBearer(),
                kpi.getRadioInfoStart().getProtoCid(),
                kpi.getWifiInfoStart().getProtoBssid());

        final String url = urlBuilder.buildOperationUrl();
        if (url != null && !url.isEmpty()) {
            // Progress moves to (0, 100) and now carries the selected portal URL.
            dispatchRawData(0, 100, new ScoringRawData(0, 0, 0, 0, 0, kpi.getTechnologyStart().getTechnologyBearer().getNorm(), portalUrl, 0));

            // Network info collection starts here and is stopped in onResult on both the error
            // path and the success path.
            providerManager.startKpi(kpi.getNetworkInfos());

            // SSM mode collects location through requestLocation; other modes start the GPS and
            // activity providers directly. finishGps undoes whichever one was used, based on the
            // KPI's mode.
            if (config.getGps().isEnabled()) {
                if (endStatusEnum == EQServiceMode.SSM) {
                    requestLocation(kpi);
                } else {
                    providerManager.startKpi(kpi.getGpsInfos());
                    providerManager.startKpi(kpi.getActivity());
                }
            }

            scoringRunner = new ShooterHttpSession(getContext(), mscoreStepConfig, urlBuilder, config.getGps().isEnabled(), anonymousFilter,
                    providerManager, this.gatewayKpiFactory, creationTimeMillis, looper, endStatusEnum, new ShooterSessionListener() {

                @Override
                public void onRawData(int endStatus, int endId, MScoreRawData rawData) {
                    dispatchRawData(endStatus, endId, rawData);
                }

                @Override
                public void onResult(@NonNull ShooterPostProcessingKpi postProcessingKpi, boolean hasError) {
                    // GPS stop is wrapped once so the error path and the post-processing path run
                    // the same teardown.
                    Runnable processGps = this::finishGps;

                    // On error the KPI is not sent: GPS and network collection are stopped, and a
                    // null result with GPS false is queued.
                    if (hasError) {
                        processGps.run();

                        providerManager.stopKpi(kpi.getNetworkInfos());

                        scoringHandler.enqueueKpi(null, false);
                        return;
                    }
                    ShooterKpiPart shooterKpiPart = postProcessingKpi.getShooterKpiPart();

                    kpi.setShooterKpiPart(shooterKpiPart);

                    // Skipped when resolvedDuration is not positive or the shooter endId is 2.
                    if (resolvedDuration > 0L && shooterKpiPart.getEndId().intValue() != 2) {
                        kpi.getShooterKpiPart().setServiceAccess(resolvedDuration);
                    }

                    // The IP address part is filled from the provider first, so the public address
                    // set further down overwrites only the fields that resolve.
                    providerManager.fillKpi(kpi.getIpAddressKpiPart());

                    if (config.shouldStartCPEScan()) {
                        // Gateway data is fetched only when CPE scanning is enabled, along with a
                        // fresh WiFi part whose private IP gives the interface address.
                        RawGateway gatewayData = providerManager.getGatewayData(config.getGatewayDataFetcherConfigurations());

                        EQWiFiKpiPart wifiKpiPart = new EQWiFiKpiPart();
                        providerManager.fillKpi(wifiKpiPart);

                        //Check if the local gateway data belongs to us. If it does, then continue processing.
                        if (gatewayData != null && gatewayData.getTimestamp() >= startTimeMillis) {
                            // For example, with startTimeMillis at 1000, data stamped 900 is
                            // dropped and data stamped 1000 or later is mapped into the gateway
                            // part.
                            kpi.setGatewayKpiPart(gatewayKpiFactory
                                    .toKpiPart(gatewayData, IpAddresses.getInterfaceAddress(wifiKpiPart.getPrivateIp())));
                        }
                    }

                    providerManager.stopKpi(kpi.getNetworkInfos());

                    // Runs before the end access-point check below, which reads the end technology
                    // bearer.
                    EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);

                    if (kpi.getTechnologyEnd().getTechnologyBearer().equals(EQNetworkType.WIFI) && config.shouldStartScan()) {
                        providerManager.fillKpiWithParams(kpi.getWifiAccessPointKpiPartEnd(), config.getWifiChannels()
                                , config.getCarrierInterferenceRSSI24GHzThreshold()
                                , config.getCarrierInterferenceRSSI5GHzThreshold()
                                , config.getCarrierInterferenceSINR24GHzThreshold()
                                , config.getCarrierInterferenceSINR5GHzThreshold());
                    }

                    try {
                        String absoluteUrl = "http://" + shooterKpiPart.getProtoIpPortSource();
                        URL url1 = new URL(absoluteUrl);
                        InetAddress inetAddress = InetAddress.getByName(url1.getHost());

                        kpi.getIpAddressKpiPart().setPublicIpAddress(url1.getHost());
                        kpi.getIpAddressKpiPart().setProtocolPublicIpAddress(IpAddresses.getProtocol(inetAddress));
                        kpi.getWifiInfoEnd().setInternetServiceProvider(shooterKpiPart.getProtoGeoIpAs());


                    } catch (UnknownHostException ignored) {
                    } catch (MalformedURLException ignored) {
                    }

                    // Ends the WiFi access-point scan after the KPI parts that depend on it have
                    // been filled.
                    registerIpListener();

                    // When the session keeps results for post-processing, the tracker is saved to
                    // a file named after the service and the current time, GPS is stopped and a
                    // null result is queued, so nothing is sent now. Otherwise the KPI itself is
                    // queued, finishGps is not called, and the GPS flag goes to sendResultAt.
                    if (postProcessingKpi.shouldKeepForPostProcessing()) {
                        PostProcessingTracker tracker = buildPostProcessingTracker(postProcessingKpi);

                        kpi.setEventId(triggerEvent);
                        KpiPostProcessingTrackerFile newFile =
                                new KpiPostProcessingTrackerFile(new KpiPostProcessingFileUtils(getContext()).getPostProcessingFileForName(kpi.getServiceName() + "_" + System.currentTimeMillis()), tracker);

                        postProcessorEngine.saveFollowUp(newFile);

                        processGps.run();

                        scoringHandler.enqueueKpi(null, false);
                    } else {
                        scoringHandler.enqueueKpi(kpi, config.getGps().isEnabled());
                    }

                }

                private void finishGps() {
                    if (config.getGps().isEnabled()) {
                        if (kpi.getMode() == EQServiceMode.SSM) {
                            stopRequest(kpi);
                        } else {
                            providerManager.stopKpi(kpi.getGpsInfos());
                            providerManager.stopKpi(kpi.getActivity());
                        }
                    }
                }
            }, config.getWifiChannels(), config.shouldStartScan(), new ShooterKpiProcessor(new RcaCauseComputation(mscoreStepConfig), mscoreStepConfig), config.getGatewayDataFetcherConfigurations());

            // In OCM mode this only logs; the session starts the same way in both modes.
            if (endStatusEnum == EQServiceMode.OCM) {
                EQLog.d("V3D-EQ-SCENARIO", "Run latency test on SCORING :false");
            }
            // The session is started only after its listener and every argument are in place.
            scoringRunner.start();

        } else {
            // Stops the scan before the cancelled KPI is built and sent.
            registerIpListener();
            //Something has gone wrong and we don't have any result. create a kpi to be sent to the server with an error.
            EQKpiBase cancelledKpi = createKpi(endStatusEnum, endId, endTime, "NO URL DEFINED");
            sendResultAt(cancelledKpi, false, endPortalTime);
        }
    }

    /**
     * Packs the KPI as protocol buffer data, the session samples and URL, and the serialized step
     * config into a tracker. The tracker starts at retry 0 with a fixed timeout of 10000 and at
     * most 5 retries, and carries the config's GPS flag.
     */
    @NonNull
    private PostProcessingTracker buildPostProcessingTracker(@NonNull ShooterPostProcessingKpi postProcessingKpi) {
        return new PostProcessingTracker.Builder()
                .kpi(new ScoringKpiPojoAdapter().generateProtocolBufferFromKpi(kpi))
                .mscore_configuration(new MScoreConfiguration.Builder()

                        .samples(new StringValue.Builder()
                                .value(postProcessingKpi.getSamples())
                                .build())

                        .mscore_step_config(new StringValue.Builder()
                                .value(new ScenarioStepSerializer().serialize(mscoreStepConfig))
                                .build())

                        .retry(0)
                        .url(postProcessingKpi.getUrl())
                        .timeout(10000)
                        .max_retries(5)

                        .gps_enabled(new BoolValue.Builder()
                                .value(config.getGps().isEnabled())
                                .build())

                        .build())
                .build();
    }

    /**
     * Cancelled KPIs use status code 5 in the shooter part.
     */
    @Override
    public EQKpiBase createKpi(EQServiceMode endStatusEnum, long endId, int endTime, String endStatus) {
        EQLog.v("V3D-EQ-HTTP-SSM", "Cancel step : " + endStatus);

        return buildCancelledKpi(endStatusEnum, endId, endTime, endStatus, 5);
    }

    /**
     * Reuses the current KPI when there is one, so after startTest it keeps the start data; only
     * when kpi is null is a new one created and filled at the current time. The shooter part is
     * always replaced and the end data filled before the KPI is returned.
     */
    private EQKpiBase buildCancelledKpi(EQServiceMode endStatusEnum, long endId, int endTime, String endStatus, int status) {
        if (kpi == null) {
            kpi = new ScoringKpi(endStatusEnum);

            EQKpiBuilder.getInstance().fillKpiWithIteration(kpi, System.currentTimeMillis(), endId, endTime, providerManager);
        }

        //We calculate the configuration of the step to present additional information about the error.
        ShooterScenarioConfig shooterScenarioConfig = new ShooterScenarioConfigFactory().create(null,
                config.getPortalUrl(),
                config.getUrls(),
                config.getMscoreModule(),
                config.getService(),
                config.getParameters());

        // The shooter part comes from the factory with the end status and the caller's code, 2
        // from createFailedKpi or 5 from createKpi.
        kpi.setShooterKpiPart(shooterKpiFactory.buildKpiPart(shooterScenarioConfig, endStatus, status));

        EQKpiBuilder.getInstance().fillKpiEnd(kpi, providerManager);

        EQNetworkType result = providerManager.fillKpi(new EQTechnologyKpiPart()).getTechnologyBearer();
        if (result.equals(EQNetworkType.WIFI) && config.shouldStartScan()) {
            WifiAccessPointsKpiPart wifiAccessPointsKpiPartStart = new WifiAccessPointsKpiPart();

            providerManager.fillKpiWithParams(wifiAccessPointsKpiPartStart, config.getWifiChannels()
                    , config.getCarrierInterferenceRSSI24GHzThreshold()
                    , config.getCarrierInterferenceRSSI5GHzThreshold()
                    , config.getCarrierInterferenceSINR24GHzThreshold()
                    , config.getCarrierInterferenceSINR5GHzThreshold());

        }

        return kpi;
    }

    /**
     * Turns progress samples and results into messages on the executor's looper. Code 1 carries a
     * raw sample and code 2 carries a KPI, and each is dispatched to the owning executor.
     */
    private static class ScoringHandler extends WeakReferenceHandler<ScoringStepExecutor> {

        private static final int RAW_DATA_CODE = 1;
        private static final int KPI_CODE = 2;

        ScoringHandler(@NonNull ScoringStepExecutor owner, @NonNull Looper looper) {
            super(owner, looper);
        }

        @Override
        protected void dispatchMessage(@NonNull ScoringStepExecutor owner, Message msg) {
            switch (msg.what) {
            case RAW_DATA_CODE:
                // arg1 is the status and arg2 the id given to enqueueRawData, in that order.
                owner.onStepProgress2(msg.arg1, msg.arg2, (MScoreRawData) msg.obj);
                break;
            case KPI_CODE:
                // arg1 of 1 asks for GPS. The object is null on the session error and
                // post-processing paths.
                owner.sendResultAt((EQKpiInterface) msg.obj, msg.arg1 == 1, System.currentTimeMillis());
                break;
            }
        }

        void enqueueRawData(int endStatus, int endId, MScoreRawData rawData) {
            sendMessage(obtainMessage(RAW_DATA_CODE, endStatus, endId, rawData));
        }

        void enqueueKpi(EQKpiInterface kpi, boolean requestGps) {
            // arg2 is filled with -1 and dispatchMessage never reads it for this code.
            sendMessage(obtainMessage(KPI_CODE, (requestGps) ? 1 : 0, -1, kpi));
        }
    }
}
