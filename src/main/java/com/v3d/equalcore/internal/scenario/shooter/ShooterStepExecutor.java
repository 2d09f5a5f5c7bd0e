/*
 * Runs one shooter measurement step. startTest builds a ShooterKpi, reports an initial progress of
 * 50 and asks the BestServerSelector for a server. On success, processScenario builds the request
 * config and operation URL, then starts a ShooterHttpSession; the session's listener fills the end
 * of the KPI and either saves a post-processing tracker or hands the KPI on. On a selection
 * failure or an empty URL, buildKpi produces a canceled or failed KPI, and sendResultAt may
 * downgrade endId 2 or 3 to 5 when the device-state rules reject. Session progress and results go
 * through MessageHandler onto the looper, while shooterKpi, mscoreRequest and scenarioRunner are
 * shared across these calls.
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
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ShooterKpiPojoAdapter;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ShooterRawData;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanListener;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.StepListener;
import com.v3d.equalcore.internal.scenario.probe.url.server.BestServerSelector;
import com.v3d.equalcore.internal.scenario.probe.url.server.ProbeConfig;
import com.v3d.equalcore.internal.scenario.bestserver.listener.ServerStatusListener;
import com.v3d.equalcore.internal.scenario.doctor.DefaultRuleChainFactory;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.DeviceStateFactory;
import com.v3d.equalcore.internal.scenario.doctor.RuleChain;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;
import com.v3d.equalcore.internal.scenario.doctor.severity.FilterSeverityPolicy;
import com.v3d.equalcore.internal.scenario.doctor.severity.ReasonMessages;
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

/**
 * Step executor for a shooter scenario. It also acts as the StepListener handed to the base class,
 * so its overridden callbacks run inside the base step lifecycle.
 */
public final class ShooterStepExecutor extends EQBaseStepExecutor<ShooterStepConfig> implements StepListener {

  /**
   * Fixed once per executor instance, unlike scanStartTime, which is reset on every startTest.
   */
  private final long startTime;
  /**
   * Set in startTest just before the iteration data is filled. onResult uses it to drop gateway
   * data whose timestamp is older than the start of this step.
   */
  private long scanStartTime;
  @NonNull private final BestServerSelector scanner;
  /**
   * Holds the ConnectionTypeMapper, not the RetryPolicy, which goes to the base class. A nonzero
   * mapped value turns a selection failure into a canceled KPI (endId 5), and zero turns it into a
   * failed KPI (endId 2).
   */
  @NonNull private final ConnectionTypeMapper retryPolicy;
  @NonNull private final ShooterKpiPartFactory kpiPartFactory;
  /**
   * Created in startTest, or lazily by buildKpi when a result is built before any test started.
   * The session listener mutates it in place.
   */
  private ShooterKpi shooterKpi;
  @NonNull private final KpiAnonymousFilter anonymousFilter;
  @NonNull private final WifiAccessPointScanner wifiScanner;
  @NonNull private KpiPostProcessorEngine postProcessorEngine;
  /**
   * Null until server selection succeeds and processScenario runs. buildTracker serializes it, so
   * it must be set before a tracker is built.
   */
  @Nullable private ShooterScenarioConfig mscoreRequest;
  /**
   * Null until processScenario creates the session. handleScanResult relies on this to know
   * whether there is anything to abort.
   */
  private ShooterHttpSession scenarioRunner;
  @NonNull private final GatewayKpiPartMapper gatewayKpiFactory;
  /**
   * Moves progress and results onto the looper given to the constructor.
   */
  private final MessageHandler messageHandler;

  /**
   * Constructs the shooter step executor.
   *
   * @param context context used
   */
  public ShooterStepExecutor(
          @NonNull Context context,
          @NonNull ShooterStepConfig config,
          @NonNull KpiAnonymousFilter anonymousFilter,
          @NonNull RetryPolicy retryPolicy,
          @NonNull ManagerRegistry managerRegistry,
          @NonNull KpiProviderService providerManager,
          @NonNull Looper looper,
          @NonNull BestServerSelector bestServerSelector,
          @NonNull ConnectionTypeMapper connectionTypeMapper,
          @NonNull ShooterKpiPartFactory kpiPartFactory,
          @NonNull WifiAccessPointScanner wifiAccessPointScanner,
          @NonNull KpiPostProcessorEngine postProcessorEngine,
          @NonNull GatewayKpiPartMapper gatewayKpiPartMapper) {
    super(context, config, retryPolicy, managerRegistry, providerManager, anonymousFilter, looper);
    // Construction time; it is handed to the session.
    this.startTime = System.currentTimeMillis();
    // Bound to the same looper passed to the base class, so dispatched messages run on the step's
    // thread.
    this.messageHandler = new MessageHandler(this, looper);
    this.scanner = bestServerSelector;
    // The mapper parameter is stored in the field named retryPolicy, while the RetryPolicy
    // argument has already gone to super.
    this.retryPolicy = connectionTypeMapper;
    this.kpiPartFactory = kpiPartFactory;
    this.anonymousFilter = anonymousFilter;
    this.wifiScanner = wifiAccessPointScanner;
    this.postProcessorEngine = postProcessorEngine;
    this.gatewayKpiFactory = gatewayKpiPartMapper;
  }

  /** {@inheritDoc} */
  @Override
  public int getTimeout() {
    // Taken straight from the step config, in milliseconds.
    return config.getTimeoutInMilliseconds();
  }

  /** {@inheritDoc} */
  @Override
  public EQKpiBase createFailedKpi(EQServiceMode mode, long timestamp, int kpiRef, String reason) {
    EQLog.v("V3D-EQ-HTTP-SSM", "Failed step : " + reason);
    // endId 2 marks a failed step. This is one of the two values that sendResultAt later re-checks
    // against device-state rules.
    return buildKpi(mode, timestamp, kpiRef, reason, 2);
  }

  /** {@inheritDoc} */
  @Override
  @NonNull
  protected ArrayList<Resource> getResources() {
    ArrayList<Resource> resources = new ArrayList<>();
    // Only the data resource is requested for this step.
    resources.add(Resource.DATA);
    return resources;
  }

  /** {@inheritDoc} */
  @Override
  public boolean handleScanResult(String reason) {
    EQLog.d("V3D-EQ-SCENARIO", "stop");
    // GPS and activity providers are stopped only when a KPI exists and GPS is enabled in the
    // config.
    if (shooterKpi != null && config.getGps().isEnabled()) {
      providerManager.stopKpi(shooterKpi.getGpsInfos());
      providerManager.stopKpi(shooterKpi.getActivity());
    }
    // Returns true only when a session existed and was asked to abort with the given reason.
    // Returns false when server selection never succeeded.
    if (scenarioRunner != null) {
      scenarioRunner.abort(reason);
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected void reportNotOverridden(
          @NonNull DeviceState deviceState, @NonNull ScanListener scanListener) {

    // Every branch either starts an access point scan or reports onScanError to the listener. The
    // scan starts only when WiFi is connected, the current bearer is WIFI and the config asks for
    // a scan.
    if (deviceState.getWifiStatus() == EQWiFiStatus.CONNECTED) {
      EQTechnologyKpiPart technologyKpiPart =
              providerManager.fillKpi(new EQTechnologyKpiPart());
      EQNetworkType networkType = technologyKpiPart.getTechnologyBearer();
      if (networkType == EQNetworkType.WIFI && config.shouldStartScan()) {
        wifiScanner.startScan(scanListener);
      } else {
        // The message carries the bearer label and the config flag, for example a cellular bearer
        // with the flag true, so the cause of the skip can be told apart.
        scanListener.onScanError(
                "Won't launch scan, techno bearer = "
                        + networkType.getLabel()
                        + ", config enabled = "
                        + config.shouldStartScan());
      }
    } else {
      scanListener.onScanError("Not connected to WiFi");
    }
  }

  /** {@inheritDoc} */
  @Override
  public void startTest(@NonNull EQServiceMode mode, long timestamp, int kpiRef) {
    EQLog.i("V3D-EQ-HTTP-SSM", "Start SHOOTER step (" + config + ")");
    // Clears any scan left from a previous run; it only acts when the config enables scanning.
    stopWifiScan();

    shooterKpi = new ShooterKpi(mode);
    configWrapper.applyGpsStatus(shooterKpi);

    // Recorded before the iteration data is filled, so it serves as the lower bound for how fresh
    // gateway data must be in onResult.
    scanStartTime = System.currentTimeMillis();
    com.v3d.equalcore.internal.EQKpiBuilder.getInstance()
            .fillKpiWithIteration(shooterKpi, scanStartTime, timestamp, kpiRef, providerManager);

    // CPE gateway selection runs only when configured, and its return value is not used here. The
    // gateway data is read later in onResult through getGatewayData.
    if (config.shouldStartCPEScan()) {
        new RetryGatewaySelector(config, 3).selectGateway(providerManager);
    }

    // Describes the start network (bearer, cell id, BSSID) plus agent and campaign identifiers for
    // server selection. It reads the start parts that fillKpiWithIteration just filled.
    ProbeConfig probeConfig =
            ProbeConfig.builder()
                    .technologyBearer(shooterKpi.getTechnologyStart().getTechnologyBearer())
                    .cellId(shooterKpi.getRadioInfoStart().getProtoCid())
                    .bssid(shooterKpi.getWifiInfoStart().getBssid())
                    .dqaId(contextProvider.getAgentInfoManager().getDqaId())
                    .campaignId(config.getCampaignId())
                    .build();
    // First progress report, with state 0 and value 50, sent before a server is known. The raw
    // data holds only the start bearer norm, no URL and reason 0; since 50 is not 200,
    // onMScoreData forwards it unchanged.
    onMScoreData(
                    0,
                    50,
                    new ShooterRawData(
                            0,
                            0,
                            0l,
                            0,
                            0,
                            shooterKpi.getTechnologyStart().getTechnologyBearer().getNorm(),
                            null,
                            0));

    // The selector reports back through exactly one of these two callbacks. Success continues in
    // processScenario with the chosen URL and its latency.
    scanner.startServerSelection(
            new ServerStatusListener() {
              @Override
              public void onSuccess(@NonNull String url, long latency) {
                ShooterStepExecutor.this.processScenario(mode, timestamp, kpiRef, url, latency);
              }

              @Override
              public void onFailure(
                      int failureReason, String errorCodeDebugMessage) {

                // Same empty record as the initial progress, except that the last field carries
                // the selector's failure reason.
                ShooterRawData data =
                        new ShooterRawData(
                                0,
                                0,
                                0l,
                                0,
                                0,
                                shooterKpi.getTechnologyStart().getTechnologyBearer().getNorm(),
                                null,
                                failureReason);
                stopWifiScan();
                // Progress jumps to 100 on failure so the listener sees the step as finished.
                onMScoreData(0, 100, data);
                // Chooses the result type from the failure reason. A nonzero connection type sends
                // a canceled KPI (endId 5); zero sends a failed KPI (endId 2), which sendResultAt
                // may rewrite.
                int connectionType = retryPolicy.mapConnectionType(failureReason);

                if (connectionType != 0) {
                  // Called directly, not through MessageHandler, with shouldCancel false and the
                  // current time.
                  sendResultAt(
                      ShooterStepExecutor.this.createKpi(
                          mode, timestamp, kpiRef, errorCodeDebugMessage),
                      false,
                      System.currentTimeMillis());
                } else {
                  sendResultAt(
                      ShooterStepExecutor.this.createFailedKpi(
                          mode, timestamp, kpiRef, errorCodeDebugMessage),
                      false,
                      System.currentTimeMillis());
                }
              }
            },
            probeConfig);
  }

  /**
   * Synchronized on the executor, so it cannot overlap with other synchronized calls on this
   * instance. It refills the iteration data at the moment the server is known, overwriting the
   * values filled at scanStartTime.
   */
  private synchronized void processScenario(
          @NonNull EQServiceMode mode,
          long timestamp,
          int kpiRef,
          @NonNull String url,
          long serviceAccess) {
    com.v3d.equalcore.internal.EQKpiBuilder.getInstance()
            .fillKpiWithIteration(shooterKpi, System.currentTimeMillis(), timestamp, kpiRef, providerManager);

    // fill wifi part
    if (shooterKpi
            .getTechnologyStart()
            .getTechnologyBearer()
            .equals(EQNetworkType.WIFI)
            && config.shouldStartScan()) {
      // The start access point part is filled only when the start bearer is WIFI and scanning is
      // configured, using the configured channels and the RSSI and SINR thresholds for both bands.
      providerManager.fillKpiWithParams(
              shooterKpi.getWifiAccessPointKpiPart(),
              config.getWifiChannels(),
              config.getCarrierInterferenceRSSI24GHzThreshold(),
              config.getCarrierInterferenceRSSI5GHzThreshold(),
              config.getCarrierInterferenceSINR24GHzThreshold(),
              config.getCarrierInterferenceSINR5GHzThreshold());
    }
    // build the shooter step configuration
    mscoreRequest =
            new ShooterScenarioConfigFactory()
                    .create(
                            url,
                            config.getPortalUrl(),
                            config.getUrls(),
                            config.getMscoreModule(),
                            config.getService(),
                            config.getParameters());

    // build url
    ShooterUrlBuilder urlBuilder =
            new ShooterUrlBuilder(
                    contextProvider.getAgentInfoManager().getDqaId(),
                    config.getCampaignId(),
                    mscoreRequest,
                    shooterKpi.getTechnologyStart().getTechnologyBearer(),
                    shooterKpi.getRadioInfoStart().getProtoCid(),
                    shooterKpi.getWifiInfoStart().getProtoBssid());
    // Built from the agent id, campaign, the request just stored in mscoreRequest, and the start
    // bearer, cell id and BSSID.
    String operationUrl = urlBuilder.buildOperationUrl();

    // A null or empty URL skips the whole session and sends a canceled KPI with reason "NO URL
    // DEFINED" (endId 5).
    if (operationUrl != null && !operationUrl.isEmpty()) {
      // Progress 100 now carries the selected server URL.
      onMScoreData(
              0,
              100,
              new ShooterRawData(
                      0,
                      0,
                      0l,
                      0,
                      0,
                      shooterKpi.getTechnologyStart().getTechnologyBearer().getNorm(),
                      url,
                      0));

      // start network info kpi
      providerManager.startKpi(shooterKpi.getNetworkInfos());

      // Start GPS
      if (config.getGps().isEnabled()) {
        // In SSM mode location comes from requestLocation; other modes start the GPS and activity
        // providers. stopGps undoes whichever one was used, based on the KPI's mode.
        if (mode == EQServiceMode.SSM) {
          requestLocation(shooterKpi);
        } else {
          providerManager.startKpi(shooterKpi.getGpsInfos());
          providerManager.startKpi(shooterKpi.getActivity());
        }
      }
      // Create the scenario runner
      scenarioRunner =
              new ShooterHttpSession(
                      getContext(),
                      mscoreRequest,
                      urlBuilder,
                      config.getGps().isEnabled(),
                      anonymousFilter,
                      providerManager,
                      gatewayKpiFactory,
                      startTime,
                      looper,
                      mode,
                      new ShooterSessionListener() {
                        // A shared reference, so the failure path and the post-processing path
                        // stop GPS the same way.
                        Runnable stopGps = this::stopGps;

                        @Override
                        public void onRawData(int state, int bytesRead, MScoreRawData rawData) {
                          // Session progress goes through onMScoreData, so a value of 200 is
                          // replaced by an empty record before it reaches the handler.
                          ShooterStepExecutor.this.onMScoreData(state, bytesRead, rawData);
                        }

                        @Override
                        public void onResult(
                                @NonNull ShooterPostProcessingKpi kpi, boolean hasFailed) {
                          // On failure, GPS and network info are stopped and a null KPI is sent.
                          // Null is not a ShooterKpi, so sendResultAt passes it straight to the
                          // base class.
                          if (hasFailed) {
                            this.stopGps.run();
                            providerManager.stopKpi(shooterKpi.getNetworkInfos());
                            messageHandler.sendKpi(null, false);
                            return;
                          }

                          ShooterKpiPart kpiPart = kpi.getShooterKpiPart();
                          // The session's part replaces whatever part the KPI held before.
                          shooterKpi.setShooterKpiPart(kpiPart);
                          // Store service access
                          if (serviceAccess > 0 && kpiPart.getEndId() != 2) {
                            // The server-selection latency is kept only when it is positive and
                            // the session did not end with endId 2. For example, a latency of 0
                            // leaves service access unset.
                            shooterKpi
                                    .getShooterKpiPart()
                                    .setServiceAccess(serviceAccess);
                          }
                          // Fill ip address kpi

                          providerManager.fillKpi(shooterKpi.getIpAddressKpiPart());
                          // A gateway part is attached only when a CPE scan is configured and the
                          // gateway data exists with a timestamp at or after scanStartTime. Data
                          // stamped before this step started is dropped.
                          if (config.shouldStartCPEScan()) {
                            RawGateway rawGatewayData =
                                    providerManager.getGatewayData(
                                            config.getGatewayDataFetcherConfigurations());
                            // A fresh WiFi part is filled only to get the private IP, which
                            // selects the interface address passed to the gateway mapper.
                            EQWiFiKpiPart wiFiKpiPart = new EQWiFiKpiPart();
                            providerManager.fillKpi(wiFiKpiPart);
                            if (rawGatewayData != null
                                    && rawGatewayData.getTimestamp() >= scanStartTime) {
                              shooterKpi.setGatewayKpiPart(
                                      gatewayKpiFactory.toKpiPart(
                                              rawGatewayData,
                                              IpAddresses.getInterfaceAddress(
                                                      wiFiKpiPart.getPrivateIp())));
                            }
                          }
                          // Stop network info
                          providerManager.stopKpi(shooterKpi.getNetworkInfos());
                          // Fill the end of the kpi
                          com.v3d.equalcore.internal.EQKpiBuilder.getInstance()
                                  .fillKpiEnd(shooterKpi, providerManager);
                          // Mirrors the start access point fill, but it is keyed on the end bearer
                          // and writes the end part.
                          if (shooterKpi
                                  .getTechnologyEnd()
                                  .getTechnologyBearer()
                                  .equals(EQNetworkType.WIFI)
                                  && config.shouldStartScan()) {
                            providerManager.fillKpiWithParams(
                                    shooterKpi.getWifiAccessPointKpiPartEnd(),
                                    config.getWifiChannels(),
                                    config.getCarrierInterferenceRSSI24GHzThreshold(),
                                    config.getCarrierInterferenceRSSI5GHzThreshold(),
                                    config.getCarrierInterferenceSINR24GHzThreshold(),
                                    config.getCarrierInterferenceSINR5GHzThreshold());
                          }
                          // Resolve public IP address from the source ip and port
                          try {
                            URL url =
                                    new URL(
                                            "http://"
                                                    + kpi.getShooterKpiPart().getProtoIpPortSource());
                            // The resolved address is used only to find the IP protocol. If
                            // resolution or parsing throws, the public IP, its protocol and the
                            // ISP are all left unset.
                            InetAddress address = InetAddress.getByName(url.getHost());
                            shooterKpi.getIpAddressKpiPart().setPublicIpAddress(url.getHost());
                            shooterKpi
                                    .getIpAddressKpiPart()
                                    .setProtocolPublicIpAddress(IpAddresses.getProtocol(address));
                            // The ISP from the geo-IP AS field is written to the end WiFi info,
                            // and only when the host parsed successfully.
                            shooterKpi
                                    .getWifiInfoEnd()
                                    .setInternetServiceProvider(kpiPart.getProtoGeoIpAs());
                          } catch (UnknownHostException | MalformedURLException ignore) {
                            // Public IP address is left unset
                          }
                          // Scanning stops before the result is handed off, on both branches
                          // below.
                          stopWifiScan();
                          // A KPI kept for post-processing is written to a tracker file, GPS is
                          // stopped here and a null KPI is sent. Otherwise the filled KPI itself
                          // is sent, and GPS is left to the cancel flag.
                          if (kpi.shouldKeepForPostProcessing()) {
                            PostProcessingTracker tracker = buildTracker(kpi);
                            shooterKpi.setEventId(triggerEvent);
                            // The file name is the service name, an underscore and the current
                            // milliseconds, so successive runs of the same service get distinct
                            // files.
                            KpiPostProcessingTrackerFile trackerFile =
                                    new KpiPostProcessingTrackerFile(
                                            new KpiPostProcessingFileUtils(getContext())
                                                    .getPostProcessingFileForName(
                                                            shooterKpi.getServiceName()
                                                                    + "_"
                                                                    + System.currentTimeMillis()),
                                            tracker);
                            postProcessorEngine.saveFollowUp(trackerFile);
                            this.stopGps.run();
                            messageHandler.sendKpi(null, false);
                          } else {
                            // The cancel flag equals the GPS setting. MessageHandler turns it into
                            // arg1 1 or 0, which becomes shouldCancel in sendResultAt.
                            messageHandler.sendKpi(shooterKpi, config.getGps().isEnabled());
                          }
                        }

                        // Reads the KPI's own mode, so it matches how processScenario started
                        // location for that mode.
                        private void stopGps() {
                          if (config.getGps().isEnabled()) {
                            if (shooterKpi.getMode() == EQServiceMode.SSM) {
                              stopRequest(shooterKpi);
                            } else {
                              providerManager.stopKpi(shooterKpi.getGpsInfos());
                              providerManager.stopKpi(shooterKpi.getActivity());
                            }
                          }
                        }
                      },
                      config.getWifiChannels(),
                      config.shouldStartScan(),
                      new ShooterKpiProcessor(
                              new RcaCauseComputation(mscoreRequest), mscoreRequest),
                      config.getGatewayDataFetcherConfigurations());
      // start the scenario
      if (mode == EQServiceMode.OCM) {
        EQLog.d("V3D-EQ-SCENARIO", "Run latency test on SHOOTER :" + false);
      }
      // Started only after the listener, the KPI parts and location tracking are all in place.
      scenarioRunner.start();
    } else {
      // Stops any scan before reporting the missing URL.
      stopWifiScan();
      sendResultAt(
              createKpi(mode, timestamp, kpiRef, "NO URL DEFINED"),
              false,
              System.currentTimeMillis());
    }
  }

  /**
   * Combines the protobuf form of shooterKpi with an MScore configuration. That configuration
   * holds the samples, the serialized mscoreRequest, retry 0, the session URL, timeout 10000,
   * max_retries 5 and the GPS flag; the second timeout call sets the same 10000.
   */
  private PostProcessingTracker buildTracker(@NonNull ShooterPostProcessingKpi kpi) {
    PostProcessingTracker.Builder builder =
            new PostProcessingTracker.Builder()
                    .kpi(new ShooterKpiPojoAdapter().generateProtocolBufferFromKpi(shooterKpi));
    MScoreConfiguration configuration =
            new MScoreConfiguration.Builder()
                    .samples(new StringValue.Builder().value(kpi.getSamples()).build())
                    .mscore_step_config(
                            new StringValue.Builder()
                                    .value(new ScenarioStepSerializer().serialize(mscoreRequest))
                                    .build())
                    .retry(0)
                    .url(kpi.getUrl())
                    .timeout(10000)
                    .max_retries(5)
                    .gps_enabled(
                            new BoolValue.Builder().value(config.getGps().isEnabled()).build())
                    .timeout(10000)
                    .build();
    return builder.mscore_configuration(configuration).build();
  }

  /**
   * The raw data must be a ShooterRawData, otherwise the cast throws. shooterKpi must be non-null
   * whenever bytesRead is 200, because its start bearer is read for the replacement record.
   */
  private void onMScoreData(int state, int bytesRead, MScoreRawData rawData) {
    // Retrieve shooter data from mscore data
    ShooterRawData data = (ShooterRawData) rawData;
    // A value of exactly 200 replaces the incoming data with an empty record carrying only the
    // start bearer norm. Any other value, such as 50 or 100, passes the data through as given.
    if (bytesRead == 200) {
      data =
              new ShooterRawData(
                      0,
                      0,
                      0l,
                      0,
                      0,
                      shooterKpi.getTechnologyStart().getTechnologyBearer().getNorm(),
                      null,
                      0);
    }
    // send the result
    messageHandler.sendMScoreData(state, bytesRead, data);
  }

  /** {@inheritDoc} */
  @Override
  public EQKpiBase createKpi(EQServiceMode mode, long timestamp, int kpiRef, String reason) {
    // Canceled results use endId 5, the same value sendResultAt assigns when a rule rejects with
    // severity 5.
    EQLog.v("V3D-EQ-HTTP-SSM", "Cancel step : " + reason);

    return buildKpi(mode, timestamp, kpiRef, reason, 5);
  }

  /**
   * Creates and fills a KPI on the spot if none exists yet, for example when a result is requested
   * before startTest. It then builds a request config with a null server URL and sets the part
   * from the factory with the given reason and endId.
   */
  private EQKpiBase buildKpi(
          EQServiceMode mode, long timestamp, int kpiRef, String reason, int endId) {
    if (shooterKpi == null) {
      shooterKpi = new ShooterKpi(mode);
      com.v3d.equalcore.internal.EQKpiBuilder.getInstance()
              .fillKpiWithIteration(shooterKpi, System.currentTimeMillis(), timestamp, kpiRef, providerManager);
    }
    // This local variable shadows the step config field, so the field is reached through
    // this.config for the rest of the method.
    ShooterScenarioConfig config =
            new ShooterScenarioConfigFactory()
                    .create(
                            null,
                            this.config.getPortalUrl(),
                            this.config.getUrls(),
                            this.config.getMscoreModule(),
                            this.config.getService(),
                            this.config.getParameters());
    shooterKpi.setShooterKpiPart(kpiPartFactory.buildKpiPart(config, reason, endId));
    // The end data is filled after the part is set, before the access point check below.
    com.v3d.equalcore.internal.EQKpiBuilder.getInstance().fillKpiEnd(shooterKpi, providerManager);
    // fill wifi part
    if (shooterKpi
            .getTechnologyEnd()
            .getTechnologyBearer()
            .equals(EQNetworkType.WIFI)
            && this.config.shouldStartScan()) {
      WifiAccessPointsKpiPart accessPointsKpiPart = new WifiAccessPointsKpiPart();
      providerManager.fillKpiWithParams(
              accessPointsKpiPart,
              this.config.getWifiChannels(),
              this.config.getCarrierInterferenceRSSI24GHzThreshold(),
              this.config.getCarrierInterferenceRSSI5GHzThreshold(),
              this.config.getCarrierInterferenceSINR24GHzThreshold(),
              this.config.getCarrierInterferenceSINR5GHzThreshold());
    }
    // Returns the shared field, so the KPI that sendResultAt inspects is the same instance this
    // executor keeps.
    return shooterKpi;
  }

  /** {@inheritDoc} */
  @Override
  public void sendResultAt(
          @Nullable EQKpiInterface eqKpiInterface, boolean shouldCancel, long timestamp) {
    // Only a ShooterKpi goes through the device-state diagnosis; null and other KPI types go
    // straight to the base class.
    if (eqKpiInterface instanceof ShooterKpi) {
      ShooterKpi shooterKpi = (ShooterKpi) eqKpiInterface;
      // Only endId 2 or 3 triggers the rule chain; results with other end ids, including canceled
      // ones with 5, are sent unchanged.
      if (shooterKpi.getShooterKpiPart().getEndId() == 2
              || shooterKpi.getShooterKpiPart().getEndId() == 3) {
        NetworkConnectivityMonitor monitor = contextProvider.getDataConnectivityManager();
        RuleChain ruleChain = new DefaultRuleChainFactory().createDefault();
        DeviceState deviceState = new DeviceStateFactory().buildState(providerManager, monitor);
        // The rule chain is evaluated against a snapshot of the current device and connectivity
        // state; an accepted result leaves the KPI as it is.
        RuleResult ruleResult = ruleChain.evaluate(deviceState);
        if (!ruleResult.isAccepted()) {
          int severity = new FilterSeverityPolicy().severity(ruleResult.getReason());
          // Only severity 5 rewrites the result, setting endId 5 and a termination code describing
          // the rejecting rule. Any other severity leaves endId 2 or 3 in place.
          if (severity == 5) {
            shooterKpi.getShooterKpiPart().setEndId(severity);
            shooterKpi
                    .getShooterKpiPart()
                    .setTerminaisonCode(new ReasonMessages().describe(ruleResult, deviceState));
          }
        }
      }
      super.sendResultAt(shooterKpi, shouldCancel, timestamp);
    } else {
      super.sendResultAt(eqKpiInterface, shouldCancel, timestamp);
    }
  }

  /** Stops the WiFi access point scan if the step requested one. */
  private void stopWifiScan() {
    // Gated by the same flag that controls starting the scan, so stopping is skipped when no scan
    // was requested.
    if (config.shouldStartScan()) {
      wifiScanner.stopScan();
    }
  }
  
  /** Handler of messages. */
  private static class MessageHandler extends WeakReferenceHandler<ShooterStepExecutor> {
    /** Creates the handler bound to the given executor. */
    MessageHandler(@NonNull ShooterStepExecutor provider, @NonNull Looper looper) {
      // Binds the handler to the executor and to the looper its messages run on.
      super(provider, looper);
    }

    /** {@inheritDoc} */
    @Override
    protected void dispatchMessage(ShooterStepExecutor provider, Message msg) {
      // Code 1 carries progress and code 2 carries a result. Any other code is ignored.
      switch (msg.what) {
        case 1: {
          // Retrieve mscore data
          MScoreRawData data = (MScoreRawData) msg.obj;
          // Call step listener
          provider.onStepProgress2(msg.arg1, msg.arg2, data);
          break;
        }
        case 2: {
          // arg1 equal to 1 means cancel. The timestamp is taken when the message is dispatched,
          // not when it was sent.
          provider.sendResultAt(
                  (EQKpiInterface) msg.obj,
                  msg.arg1 == 1,
                  System.currentTimeMillis());
          break;
        }
        default:
          break;
      }
    }

    /** Send the mscore data through a message. */
    void sendMScoreData(int state, int bytesRead, MScoreRawData rawData) {
      // arg1 carries the state, arg2 the progress value, and obj the raw data.
      sendMessage(obtainMessage(1, state, bytesRead, rawData));
    }

    /** Send the shooter kpi through a message. */
    void sendKpi(EQKpiInterface eqKpiInterface, boolean cancel) {
      // arg2 is fixed at -1 and not read by the code 2 branch of dispatchMessage.
      sendMessage(obtainMessage(2, cancel ? 1 : 0, -1, eqKpiInterface));
    }
  }
}
