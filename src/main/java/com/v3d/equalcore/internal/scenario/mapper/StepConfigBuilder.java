/*
 * Converts server scenario steps into StepConfig objects, one per step kind. buildSteps walks the
 * steps in order and hands each one to buildStep, which dispatches on the step's runtime type to a
 * dedicated builder. Most builders pass along the step's user-activity flag, the Wi-Fi flag, the
 * triggers, the filters, the roaming mode and a GpsConfiguration from resolveGps. resolveGps reads
 * the server configuration and device settings stored by the constructor, not the arguments given
 * to buildSteps. Any exception while building a step drops only that step, so the result can be
 * shorter than the input. normalizeEvent is a separate static helper that folds RSSI change events
 * into radio updates.
 */
package com.v3d.equalcore.internal.scenario.mapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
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
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Package-private base that holds the server configuration and device settings used to resolve GPS
 * for every step it builds.
 */
abstract class StepConfigBuilder {

    @NonNull
    final ConfigSettings deviceState;
    /**
     * May be null. In that case every GpsConfiguration produced through resolveGps has status 2.
     */
    @Nullable
    final ServerConfiguration serverConfiguration;

    /**
     * Stores both references exactly as given, with no check and no copy.
     */
    StepConfigBuilder(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings deviceState) {
        this.serverConfiguration = serverConfiguration;
        this.deviceState = deviceState;
    }

    @NonNull
    private HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> bearerHttpDetails(List<Throughputtesturl> list) {
        HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> result = new HashMap<>();
        for (Throughputtesturl item : list) {
            result.put(item.getBearer(), new HttpStepDetailConfig(item));
        }
        return result;
    }

    @NonNull
    private HashMap<String, String> toParameterMap(@NonNull List<Parameter> parameters) {
        HashMap<String, String> paramsMap = new HashMap<>();
        for (Parameter param : parameters) {
            paramsMap.put(param.getKey(), param.getValue());
        }
        return paramsMap;
    }

    /**
     * Returns the built steps in input order, and an empty list for no steps. The Wi-Fi flag comes
     * from configSettings and the roaming mode from the data-collect section of the server
     * configuration. Both are read again for each step.
     */
    @NonNull
    ArrayList<StepConfig> buildSteps(@NonNull ServerConfiguration serverConfiguration,
                                            @NonNull ConfigSettings configSettings,
                                            @NonNull final Gps scenarioGps,
                                            @NonNull final ArrayList<Step> steps,
                                            @NonNull final List<StepTriggerConfig> triggersConfig,
                                            @NonNull final List<StepFilterConfig> filterConfigs,
                                            final boolean modeFdd,
                                            final boolean lteVoiceSupported) {
        ArrayList<StepConfig> result = new ArrayList<>();

        for (Step step : steps) {
            // The catch takes any Exception, including the RuntimeException for unknown kinds and
            // the index, URL or null errors raised inside the builders. As a result, one bad step
            // never stops the others from being built.
            try {
                result.add(buildStep(serverConfiguration,
                        scenarioGps,
                        step,
                        triggersConfig,
                        filterConfigs,
                        modeFdd,
                        configSettings.isWiFiModeEnabled(),
                        lteVoiceSupported,
                        serverConfiguration.getConfiguration().getDataCollect().getRoamingMode()));
            } catch (Exception ex) {
                // Skip steps that cannot be built
            }
        }

        return result;
    }

    @NonNull
    private StepConfig buildStep(@NonNull ServerConfiguration serverConfiguration,
                                 @NonNull Gps scenarioGps,
                                 @NonNull Step step,
                                 @NonNull List<StepTriggerConfig> triggerConfigs,
                                 @NonNull List<StepFilterConfig> filterConfigs,
                                 boolean modeFdd,
                                 boolean modeWiFi,
                                 boolean voiceSupportedOnCellular,
                                 @NonNull RoamingMode roamingMode) throws MalformedURLException {
        // Coverage steps receive no Wi-Fi flag. Their GPS comes straight from scenarioGps like
        // every other GPS-using step.
        if (step instanceof Coveragetest) {
            return new CoverageStepConfig(
                    step.isUseractivity(),
                    triggerConfigs,
                    filterConfigs,
                    resolveGps(scenarioGps),
                    roamingMode
            );
        } else if (step instanceof Throughputtest) {
            Throughputtest s = (Throughputtest) step;
            return buildHttpStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Ftptest) {
            Ftptest s = (Ftptest) step;
            return buildFtpStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Mailtest) {
            Mailtest s = (Mailtest) step;
            return buildMailStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Pause) {
            Pause s = (Pause) step;
            // Pause steps carry only the period and the roaming mode, with no GPS, triggers or
            // filters.
            return buildPauseStep(s, roamingMode);
        } else if (step instanceof Pingtest) {
            Pingtest s = (Pingtest) step;
            return buildPingStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Smstest) {
            Smstest s = (Smstest) step;
            return buildSmsStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Videotest) {
            Videotest s = (Videotest) step;
            return buildVideoStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeFdd,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Voicetest && voiceSupportedOnCellular) {
            Voicetest s = (Voicetest) step;
            return buildVoiceStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    serverConfiguration,
                    modeWiFi,
                    roamingMode
            );
        } else if (step instanceof Webtest) {
            Webtest s = (Webtest) step;
            return buildWebStep(
                    scenarioGps,
                    s,
                    triggerConfigs,
                    filterConfigs,
                    modeWiFi,
                    roamingMode);
        } else {
            // A Voicetest arriving with voiceSupportedOnCellular false fails the voice branch and
            // lands here. It is neither Mscoretest nor ScoringTest, so the throw below fires and
            // buildSteps drops the step. The portal URL is read for both remaining kinds and
            // becomes their shooter or scoring URL.
            URL portalUrl = serverConfiguration.getConfiguration().getPortalurl();
            if (step instanceof Mscoretest) {
                Mscoretest s = (Mscoretest) step;
                return buildShooterStep(
                        scenarioGps,
                        s,
                        triggerConfigs,
                        filterConfigs,
                        serverConfiguration,
                        modeWiFi,
                        portalUrl,
                        roamingMode
                );
            } else if (step instanceof ScoringTest) {
                ScoringTest s = (ScoringTest) step;
                return buildScoringStep(
                        scenarioGps,
                        s,
                        triggerConfigs,
                        filterConfigs,
                        serverConfiguration,
                        modeWiFi,
                        portalUrl,
                        roamingMode
                );
            } else {
                // The message embeds the step's toString. buildSteps catches this exception and
                // skips the step.
                throw new RuntimeException("Try to add an unknown steps to the SSM scripts (" + step + ")");
            }
        }
    }

    @NonNull
    private WebStepConfig buildWebStep(Gps scenarioGps, Webtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        return new WebStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getUrl(),
                step.getTimeout(),
                roamingMode
        );
    }

    @NonNull
    @VisibleForTesting
    private ShooterStepConfig buildShooterStep(Gps scenarioGps, Mscoretest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean modeWiFi, URL shooterUrl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> sCoreServers = new ArrayList<>();
        for (MscoreServer server : (step).getMscoreServers().getServers()) {
            // Lowercasing with Locale.ENGLISH keeps the prefix test independent of the device
            // locale, where case rules for letters such as i can differ.
            if (!server.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") &&
                    !server.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                sCoreServers.add(new URL("http://" + server.getUrl()));
            } else {
                sCoreServers.add(new URL(server.getUrl()));
            }
        }

        Integer module = step.getModule();

        return new ShooterStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                sCoreServers,
                toParameterMap(step.getParameter()),
                module,
                shooterUrl,
                roamingMode,
                serverConfiguration.getConfiguration().getCampaignid()
        );
    }

    @NonNull
    @VisibleForTesting
    private ScoringStepConfig buildScoringStep(Gps scenarioGps, ScoringTest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean modeWiFi, URL scoringUrl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> sCoreServers = new ArrayList<>();
        for (MscoreServer server : (step).getMscoreServers().getServers()) {
            if (!server.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") &&
                    !server.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                sCoreServers.add(new URL("http://" + server.getUrl()));
            } else {
                sCoreServers.add(new URL(server.getUrl()));
            }
        }

        Integer module = step.getModule();

        return new ScoringStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                sCoreServers,
                toParameterMap(step.getParameter()),
                module,
                scoringUrl,
                roamingMode,
                serverConfiguration.getConfiguration().getCampaignid()
        );
    }

    @NonNull
    private VoiceStepConfig buildVoiceStep(Gps scenarioGps, Voicetest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, ServerConfiguration serverConfiguration, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        if (serverConfiguration.getConfiguration().getVoice() == null) {
            return new VoiceStepConfig(
                    step.isUseractivity(),
                    modeWiFi,
                    triggerConfigs,
                    filterConfigs,
                    new GpsConfiguration(2 /* disabled */, -1L, -1, -1, -1, false),
                    false,
                    "", // phone number
                    -1, // timeout
                    -1, // extra time
                    roamingMode
            );
        }

        // Reached through several nested sections. A null anywhere in that chain throws, and
        // buildSteps drops the step.
        int radioextratime = serverConfiguration.getConfiguration().getVoice().getSlmVoice().getVoiceparams().getStatusCalculation().getRadioextratime();

        // The enable flag comes from the server's voice settings, not from the step. The phone
        // number and timeout come from the step.
        return new VoiceStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                serverConfiguration.getConfiguration().getVoice().getSlmVoice().isEnable(),
                step.getPhonenumber(),
                step.getTimeout(),
                radioextratime,
                roamingMode
        );
    }

    @NonNull
    private VideoStepConfig buildVideoStep(Gps scenarioGps, Videotest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeFdd, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        // The provider number is used as an index into EQVideoProvider.values(), so it depends on
        // the enum's declaration order: 0 picks the first constant. An index that is negative, or
        // equal to or greater than the number of constants, throws ArrayIndexOutOfBoundsException
        // and the step is dropped. Only video steps receive modeFdd.
        return new VideoStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                EQOnClickVideoStepDetail.EQVideoProvider.values()[step.getProvider()],
                step.getVideoid(),
                step.getTimeout(),
                modeFdd,
                roamingMode
        );
    }

    @NonNull
    private SmsStepConfig buildSmsStep(Gps scenarioGps, Smstest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        return new SmsStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getPhonenumber(),
                step.getContent(),
                step.getTimeout(),
                roamingMode
        );
    }

    @NonNull
    private PingStepConfig buildPingStep(Gps scenarioGps, Pingtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        return new PingStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getUrl(),
                step.getTimeout(),
                roamingMode
        );
    }

    @NonNull
    private PauseStepConfig buildPauseStep(Pause step, @NonNull RoamingMode roamingMode) {
        // The period passes through unchanged.
        return new PauseStepConfig(
                step.getPeriod(),
                roamingMode
        );
    }

    @NonNull
    private MailStepConfig buildMailStep(Gps scenarioGps, Mailtest step, @NonNull List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        // Every mail field is copied from the step as is, without checks on the port, servers or
        // attachment.
        return new MailStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getTimeout(),
                step.getPassword(),
                step.getFrom(),
                step.getTo(),
                step.getSubject(),
                step.getPort(),
                step.getIncomingserver(),
                step.getOutgoingserver(),
                step.getAttachment(),
                step.getFilename(),
                step.getContent(),
                roamingMode
        );
    }

    @NonNull
    private HttpStepConfig buildHttpStep(Gps scenarioGps, Throughputtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        // The direction is read from the first URL entry only, and the other entries affect just
        // the bearer map. An empty URL list throws IndexOutOfBoundsException here, which drops the
        // step. The literal true is passed in the same position for HTTP and FTP steps.
        return new HttpStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getThroughputtesturl().get(0).getDirection(),
                true,
                bearerHttpDetails(step.getThroughputtesturl()),
                roamingMode
        );
    }

    @NonNull
    private FtpStepConfig buildFtpStep(Gps scenarioGps, Ftptest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean modeWiFi, @NonNull RoamingMode roamingMode) {
        // Follows the same first-entry rule as the HTTP step. An empty FTP URL list throws, and
        // buildSteps drops the step.
        return new FtpStepConfig(
                step.isUseractivity(),
                modeWiFi,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getFtptesturl().get(0).getDirection(),
                true,
                bearerFtpDetails(step.getFtptesturl()),
                roamingMode
        );
    }

    /**
     * As with the HTTP map, a later entry with the same bearer replaces the earlier one.
     */
    private HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> bearerFtpDetails(List<Ftptesturl> list) {
        HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> result = new HashMap<>();
        for (Ftptesturl item : list) {
            result.put(item.getBearer(), new FtpStepDetailConfig(item));
        }
        return result;
    }

    /**
     * Every caller passes scenarioGps as the step-level settings. The server configuration and
     * device state come from the fields, not from the method arguments of the caller.
     */
    private GpsConfiguration resolveGps(@Nullable Gps localGps) {
        return createGpsConfiguration(deviceState, serverConfiguration, localGps);
    }

    @NonNull
    static GpsConfiguration createGpsConfiguration(@NonNull ConfigSettings configSettings, @Nullable ServerConfiguration serverConfiguration, @Nullable Gps localGps) {
        if (serverConfiguration == null ||
                !serverConfiguration.getConfiguration().getGps().isEnable() ||
                (localGps != null && !localGps.isEnable())) {
            return new GpsConfiguration(2 /* disabled */, -1L, -1, -1, -1, false);
        }

        if (!configSettings.isLocationEnabled()) {
            return new GpsConfiguration(3 /* location service disabled */, -1L, -1, -1, -1, false);
        }

        Gps globalGps = serverConfiguration.getConfiguration().getGps();
        Gps effectiveGPS = localGps != null ? localGps : globalGps;

        // Always taken from the global settings, even when local settings supply the other values.
        // A null activity type counts as false.
        boolean useGPSEvenIfNoData = serverConfiguration.getConfiguration().getGps().getLocationActivityType() != null && serverConfiguration.getConfiguration().getGps().getLocationActivityType().isEnable();
        return new GpsConfiguration(
                1,                                 // location allowed
                effectiveGPS.getSearchtime(),      // searchTime
                effectiveGPS.getAccuracy(),       // accuracy
                effectiveGPS.getMode(),           // mode
                effectiveGPS.getLocationtype(),   // location type
                useGPSEvenIfNoData                 // useGPSEvenIfNoData
        );
    }

    @NonNull
    static EQKpiEvents normalizeEvent(@NonNull EQKpiEvents event) {
        // Only RADIO_RSSI_CHANGED is rewritten, to RADIO_UPDATED. Every other event, RADIO_UPDATED
        // included, is returned unchanged.
        return (event == EQKpiEvents.RADIO_RSSI_CHANGED) ? EQKpiEvents.RADIO_UPDATED : event;
    }

}
