/*
 * Base class that converts server-side step descriptions into typed StepConfig objects and
 * resolves the GPS settings each step carries. buildStepConfigs walks the server steps in order,
 * and createStepConfig dispatches each one on its runtime type to a per-type factory. A step whose
 * factory throws is silently dropped. Every factory that needs GPS settings calls
 * createGpsConfiguration, which reads the serverConfiguration and networkState fields set at
 * construction, not the arguments passed to buildStepConfigs. withSequence and mapKpiEvent are
 * helpers used outside the step-building path.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.CoverageStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.FtpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.MailStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VoiceStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.Parameter;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.steps.Coveragetest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptesturl;
import com.v3d.equalcore.internal.configuration.server.model.steps.Mailtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.MscoreServer;
import com.v3d.equalcore.internal.configuration.server.model.steps.Mscoretest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Pause;
import com.v3d.equalcore.internal.configuration.server.model.steps.Pingtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.ScoringTest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Smstest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Step;
import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtesturl;
import com.v3d.equalcore.internal.configuration.server.model.steps.Videotest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Voicetest;
import com.v3d.equalcore.internal.configuration.server.model.steps.Webtest;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

abstract class StepConfigMerger {

    @NonNull
    protected final ConfigSettings networkState;
    /**
     * May be null; resolveGpsConfiguration then returns the configuration with state 2 for every
     * step.
     */
    @Nullable
    protected final ServerConfiguration serverConfiguration;

    StepConfigMerger(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings networkState) {
        this.serverConfiguration = serverConfiguration;
        this.networkState = networkState;
    }

    /**
     * One entry per bearer generation; if two URLs share a bearer, the later one replaces the
     * earlier.
     */
    @NonNull
    private HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> toHttpStepDetails(List<Throughputtesturl> throughputtesturls) {
        HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> results = new HashMap<>();
        for (Throughputtesturl throughputtesturl : throughputtesturls) {
            results.put(
                    throughputtesturl.getBearer(),
                    new HttpStepDetailConfig(throughputtesturl)
            );
        }
        return results;
    }

    /**
     * Duplicate keys keep the value of the last parameter in list order.
     */
    @NonNull
    private HashMap<String, String> toParameterMap(@NonNull List<Parameter> parameters) {
        HashMap<String, String> results = new HashMap<>();
        for (Parameter parameter : parameters) {
            results.put(parameter.getKey(), parameter.getValue());
        }
        return results;
    }

    /**
     * Copies every group and cell identity into new objects. The result has the same id, name,
     * code, bounds and cells as the input, with only the sequence replaced; the input snapshot is
     * left untouched. Group keys are carried over unchanged.
     */
    @NonNull
    CellSnapshot withSequence(@NonNull CellSnapshot cellSnapshot, int sequence) {
        @SuppressLint("UseSparseArrays") HashMap<Integer, CellGroup> surveyCells = new HashMap<>();

        for (Map.Entry<Integer, CellGroup> entry : cellSnapshot.getCells().entrySet()) {
            ArrayList<CellIdentity> cellIdentities = new ArrayList<>();
            for (CellIdentity currentCellIdentity : entry.getValue().getCells()) {
                cellIdentities.add(new CellIdentity(
                        currentCellIdentity.getCellId(),
                        currentCellIdentity.getLabel(),
                        currentCellIdentity.isActive(),
                        currentCellIdentity.getLac(),
                        currentCellIdentity.getRssi(),
                        currentCellIdentity.getCode()
                ));
            }
            surveyCells.put(
                    entry.getKey(),
                    new CellGroup(
                            entry.getValue().getId(),
                            entry.getValue().getName(),
                            cellIdentities
                    )
            );
        }

        return new CellSnapshot(cellSnapshot.getId(), cellSnapshot.getName(), cellSnapshot.getCode(), cellSnapshot.getLowerBound(), cellSnapshot.getUpperBound(), sequence, surveyCells);
    }

    /**
     * Output order follows serverSteps, but the list can be shorter: any step whose creation
     * throws is skipped. The gps argument becomes the per-test GPS override for every step, while
     * Wi-Fi mode and roaming mode are read from the parameters on each iteration.
     */
    @NonNull
    ArrayList<StepConfig> buildStepConfigs(@NonNull ServerConfiguration serverConfiguration,
                                           @NonNull ConfigSettings networkState,
                                           @NonNull Gps gps,
                                           @NonNull ArrayList<Step> serverSteps,
                                           @NonNull List<StepTriggerConfig> triggerConfigs,
                                           @NonNull List<StepFilterConfig> filterConfigs, boolean requiredRoro) {
        ArrayList<StepConfig> results = new ArrayList<>();

        for (Step step : serverSteps) {
            // Catches everything, including the RuntimeException for unknown step types,
            // MalformedURLException from server URLs and index errors from empty URL lists, so one
            // bad step never aborts the rest.
            try {
                StepConfig stepConfig = createStepConfig(
                        serverConfiguration,
                        gps,
                        step,
                        triggerConfigs,
                        filterConfigs,
                        requiredRoro,
                        networkState.isWiFiModeEnabled(),
                        serverConfiguration.getConfiguration().getDataCollect().getRoamingMode()
                );
                results.add(stepConfig);
            } catch (Exception ignored) {
            }
        }
        return results;
    }

    /**
     * Three outcomes, checked in this order. State 2 is returned when there is no server
     * configuration, global GPS is disabled, or a test override exists and is disabled. State 3 is
     * returned when location is off. Otherwise state 1 is returned with the override's values, or
     * the common ones when the override is null; e.g. global on, test override off and location on
     * still gives 2. The activity-type flag always comes from the common GPS section.
     */
    @NonNull
    static GpsConfiguration resolveGpsConfiguration(@NonNull ConfigSettings configSettings, @Nullable ServerConfiguration serverConfiguration, @Nullable Gps testGpsConfig) {
        if (serverConfiguration == null || !serverConfiguration.getConfiguration().getGps().isEnable() || (testGpsConfig != null && !testGpsConfig.isEnable())) {
            return new GpsConfiguration(2, -1L, -1, -1, -1, false);
        }

        if (!configSettings.isLocationEnabled()) {
            return new GpsConfiguration(3, -1L, -1, -1, -1, false);
        }

        Gps commonGpsConfig = serverConfiguration.getConfiguration().getGps();
        Gps gpsConfig = testGpsConfig != null ? testGpsConfig : commonGpsConfig;
        return new GpsConfiguration(1,
                gpsConfig.getSearchtime(),
                gpsConfig.getAccuracy(),
                gpsConfig.getMode(),
                gpsConfig.getLocationtype(),
                (commonGpsConfig.getLocationActivityType() != null && commonGpsConfig.getLocationActivityType().isEnable())
        );
    }

    /**
     * The portal URL is read only for the two server-scored step types. Coverage steps are built
     * inline, and pause steps ignore triggers, filters and GPS.
     */
    @NonNull
    private StepConfig createStepConfig(@NonNull ServerConfiguration serverConfiguration, @NonNull Gps commonGpsConfig, @NonNull Step step, @NonNull List<StepTriggerConfig> stepTriggerConfigs, @NonNull List<StepFilterConfig> stepFilterConfigs, boolean requiredRoro, boolean isWifiMode, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        if (step instanceof Coveragetest) {
            return new CoverageStepConfig(step.isUseractivity(), stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), roamingMode);
        } else if (step instanceof Ftptest) {
            return createFtpStep(commonGpsConfig, (Ftptest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else if (step instanceof Throughputtest) {
            return createHttpStep(commonGpsConfig, (Throughputtest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else if (step instanceof Mailtest) {
            return createMailStep(commonGpsConfig, (Mailtest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else if (step instanceof Pause) {
            return createPauseStep((Pause) step, roamingMode);
        } else if (step instanceof Pingtest) {
            return createPingStep(commonGpsConfig, (Pingtest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else if (step instanceof Smstest) {
            return createSmsStep(commonGpsConfig, (Smstest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else if (step instanceof Videotest) {
            return createVideoStep(commonGpsConfig, (Videotest) step, stepTriggerConfigs, stepFilterConfigs, requiredRoro, isWifiMode, roamingMode);
        } else if (step instanceof Voicetest) {
            return createVoiceStep(commonGpsConfig, (Voicetest) step, stepTriggerConfigs, stepFilterConfigs, serverConfiguration, isWifiMode, roamingMode);
        } else if (step instanceof Webtest) {
            return createWebStep(commonGpsConfig, (Webtest) step, stepTriggerConfigs, stepFilterConfigs, isWifiMode, roamingMode);
        } else {
            URL portalUrl = serverConfiguration.getConfiguration().getPortalurl();
            if (step instanceof Mscoretest) {
                return createShooterStep(commonGpsConfig, (Mscoretest) step, stepTriggerConfigs, stepFilterConfigs, serverConfiguration, isWifiMode, portalUrl, roamingMode);
            } else if (step instanceof ScoringTest) {
                return createScoringStep(commonGpsConfig, (ScoringTest) step, stepTriggerConfigs, stepFilterConfigs, serverConfiguration, isWifiMode, portalUrl, roamingMode);
            } else {
                // Thrown for any step type not matched above; buildStepConfigs catches it and
                // drops the step.
                throw new RuntimeException("Try to add an unknown steps to the SSM scripts (" + step + ")");
            }
        }
    }

    @NonNull
    private WebStepConfig createWebStep(Gps commonGpsConfig, Webtest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new WebStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getUrl(), step.getTimeout(), roamingMode);
    }

    /**
     * Each server URL is normalised before it is parsed; a single unparsable URL throws
     * MalformedURLException, which drops the whole step.
     */
    @NonNull
    @VisibleForTesting
    ShooterStepConfig createShooterStep(Gps commonGpsConfig, Mscoretest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean isWifiMode, URL portalUrl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> mscoreServers = new ArrayList<>();
        for (MscoreServer mscoreServer : step.getMscoreServers().getServers()) {
            if (!mscoreServer.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") && !mscoreServer.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                mscoreServers.add(new URL("http://" + mscoreServer.getUrl()));
            } else {
                mscoreServers.add(new URL(mscoreServer.getUrl()));
            }
        }

        Integer module = step.getModule();
        return new ShooterStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), mscoreServers, toParameterMap(step.getParameter()), module, portalUrl, roamingMode, serverConfiguration.getConfiguration().getCampaignid());
    }

    /**
     * Same URL normalisation and argument layout as createShooterStep, producing a
     * ScoringStepConfig instead.
     */
    @NonNull
    @VisibleForTesting
    ScoringStepConfig createScoringStep(Gps commonGpsConfig, ScoringTest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean isWifiMode, URL portalUrl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> scoringServers = new ArrayList<>();
        for (MscoreServer mscoreServer : step.getMscoreServers().getServers()) {
            if (!mscoreServer.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") && !mscoreServer.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                scoringServers.add(new URL("http://" + mscoreServer.getUrl()));
            } else {
                scoringServers.add(new URL(mscoreServer.getUrl()));
            }
        }

        Integer module = step.getModule();
        return new ScoringStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), scoringServers, toParameterMap(step.getParameter()), module, portalUrl, roamingMode, serverConfiguration.getConfiguration().getCampaignid());
    }

    /**
     * Without a voice section the step is built with the fixed state-2 GPS configuration, false,
     * an empty number and -1 for both timeout and delay, ignoring the step's own phone number and
     * timeout.
     */
    @NonNull
    private VoiceStepConfig createVoiceStep(Gps commonGpsConfig, Voicetest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, ServerConfiguration serverConfiguration, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        if (serverConfiguration.getConfiguration().getVoice() == null) {
            return new VoiceStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, new GpsConfiguration(2, -1L, -1, -1, -1, false), false, "", -1, -1, roamingMode);
        }

        // Assumes the whole chain below the voice section is present once the voice section
        // exists.
        int radioExtraDelay = serverConfiguration.getConfiguration().getVoice().getSlmVoice().getVoiceparams().getStatusCalculation().getRadioextratime();
        return new VoiceStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), serverConfiguration.getConfiguration().getVoice().getSlmVoice().isEnable(), step.getPhonenumber(), step.getTimeout(), radioExtraDelay, roamingMode);
    }

    /**
     * The provider integer is used as an enum ordinal, so a value outside the enum range throws
     * and the step is dropped. isTsSync receives the requiredRoro value from createStepConfig.
     */
    @NonNull
    private VideoStepConfig createVideoStep(Gps commonGpsConfig, Videotest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isTsSync, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new VideoStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), EQOnClickVideoStepDetail.EQVideoProvider.values()[step.getProvider()], step.getVideoid(), step.getTimeout(), isTsSync, roamingMode);
    }

    @NonNull
    private SmsStepConfig createSmsStep(Gps commonGpsConfig, Smstest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new SmsStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getPhonenumber(), step.getContent(), step.getTimeout(), roamingMode);
    }

    @NonNull
    private PingStepConfig createPingStep(Gps commonGpsConfig, Pingtest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new PingStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getUrl(), step.getTimeout(), roamingMode);
    }

    @NonNull
    private PauseStepConfig createPauseStep(Pause step, @NonNull RoamingMode roamingMode) {
        return new PauseStepConfig(step.getPeriod(), roamingMode);
    }

    @NonNull
    private MailStepConfig createMailStep(Gps commonGpsConfig, Mailtest step, @NonNull List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new MailStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getTimeout(), step.getPassword(), step.getFrom(), step.getTo(), step.getSubject(), step.getPort(), step.getIncomingserver(), step.getOutgoingserver(), step.getAttachment(), step.getFilename(), step.getContent(), roamingMode);
    }

    /**
     * The direction comes from the first URL entry only, so an empty URL list throws and the step
     * is dropped. The details map holds one entry per bearer.
     */
    @NonNull
    private HttpStepConfig createHttpStep(Gps commonGpsConfig, Throughputtest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new HttpStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getThroughputtesturl().get(0).getDirection(),
                true, toHttpStepDetails(step.getThroughputtesturl()), roamingMode);
    }

    /**
     * Same layout as createHttpStep: direction from the first FTP URL, details keyed by bearer.
     */
    @NonNull
    private FtpStepConfig createFtpStep(Gps commonGpsConfig, Ftptest step, List<StepTriggerConfig> stepTriggerConfigs, List<StepFilterConfig> stepFilterConfigs, boolean isWifiMode, @NonNull RoamingMode roamingMode) {
        return new FtpStepConfig(step.isUseractivity(), isWifiMode, stepTriggerConfigs, stepFilterConfigs, createGpsConfiguration(commonGpsConfig), step.getFtptesturl().get(0).getDirection(),
                true, toFtpStepDetails(step.getFtptesturl()), roamingMode);
    }

    /**
     * A later URL with the same bearer replaces an earlier one.
     */
    private HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> toFtpStepDetails(List<Ftptesturl> ftptesturls) {
        HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> results = new HashMap<>();
        for (Ftptesturl ftptesturl : ftptesturls) {
            results.put(
                    ftptesturl.getBearer(),
                    new FtpStepDetailConfig(ftptesturl)
            );
        }
        return results;
    }

    /**
     * A null gpsConfig means no per-test override, so the common server GPS values apply.
     */
    GpsConfiguration createGpsConfiguration(@Nullable Gps gpsConfig) {
        return resolveGpsConfiguration(networkState, serverConfiguration, gpsConfig);
    }

    /**
     * RADIO_RSSI_CHANGED is folded into RADIO_UPDATED; every other event is returned unchanged.
     */
    @NonNull
    static EQKpiEvents mapKpiEvent(@NonNull EQKpiEvents eventType) {
        return eventType == EQKpiEvents.RADIO_RSSI_CHANGED ? EQKpiEvents.RADIO_UPDATED : eventType;
    }
}
