/*
 * Turns each server-configuration step into its matching step configuration object. The builder is
 * chosen by the step's runtime type, and each builder gets the same scenario triggers, filters,
 * roaming mode and Wi-Fi flag. buildSteps drives the loop and buildStep dispatches. The per-type
 * builders copy fields from the server model and add derived pieces such as bearer-keyed detail
 * maps, normalised URLs and parameter maps. Most builders resolve GPS through resolveGps, which
 * combines the configuration and settings captured by the constructor with the scenario's own Gps.
 * A step whose building throws is left out of the result instead of failing the whole list.
 */
package com.v3d.equalcore.internal.factory;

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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class used to build steps from configuration
 *
 */
abstract class BaseStepMapper {

    /**
     * Captured once at construction and read only by resolveGps, so GPS resolution uses this
     * instance rather than the serverConfiguration argument passed to buildSteps; null makes every
     * resolved GPS the disabled form.
     */
    @Nullable private final ServerConfiguration configuration;
    /**
     * Read by resolveGps for the device location check; no other code shown here reads it.
     */
    @NonNull private final ConfigSettings settings;


    /**
     * Main constructor. Since this class is abstract, should not be used directly
     * @param configuration server configuration
     * @param configSettings config settings
     */
    BaseStepMapper(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings configSettings) {
        this.configuration = configuration;
        this.settings = configSettings;
    }

    /**
     * Keys each throughput URL's detail config by its bearer; if two entries share a bearer, the
     * later one in the list overwrites the earlier, so the map can hold fewer entries than the
     * list.
     */
    @NonNull
    private HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> bearerHttpDetails(List<Throughputtesturl> throughputtesturls) {
        HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> bearerDetails = new HashMap<>();
        for (Throughputtesturl throughputtesturl : throughputtesturls) {
            bearerDetails.put(throughputtesturl.getBearer(), new HttpStepDetailConfig(throughputtesturl));
        }
        return bearerDetails;
    }


    /**
     * Flattens the parameter list into a key/value map; a repeated key keeps the value of its last
     * occurrence.
     */
    @NonNull
    private HashMap<String, String> toParameterMap(@NonNull List<Parameter> parameters) {
        HashMap<String, String> parameterMap = new HashMap<>();
        for (Parameter parameter : parameters) {
            parameterMap.put(parameter.getKey(), parameter.getValue());
        }
        return parameterMap;
    }


    /**
     * Deep copy of a grouped config, with the given index
     * @param groupedConfig config to copy
     * @param index index of the copy
     * @return the copy
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    CellSnapshot copyWithIndex(@NonNull CellSnapshot groupedConfig, int index) {
        // Rebuilds every group and every cell identity as new objects under the same map keys, so
        // changes to the copy's groups or cell lists do not reach the source snapshot; only the
        // index differs from the source.
        HashMap<Integer, CellGroup> groups = new HashMap<>();
        for (Map.Entry<Integer, CellGroup> entry : groupedConfig.getCells().entrySet()) {
            ArrayList<CellIdentity> entries = new ArrayList<>();
            for (CellIdentity configEntry : entry.getValue().getCells()) {
                // getLac() returns the rssi field and getRssi() the lac field.
                entries.add(new CellIdentity(configEntry.getCellId(), configEntry.getLabel(), configEntry.isActive(), configEntry.getLac(), configEntry.getRssi(), configEntry.getCode()));
            }
            // The group keeps its original key, id and name and receives the freshly built
            // identity list.
            groups.put(entry.getKey(),
                    new CellGroup(entry.getValue().getId(), entry.getValue().getName(), entries));
        }
        // Id, name, code and both bounds are carried over unchanged; the caller's index replaces
        // the source one.
        return new CellSnapshot(groupedConfig.getId(), groupedConfig.getName(), groupedConfig.getCode(), groupedConfig.getLowerBound(), groupedConfig.getUpperBound(), index, groups);
    }


    /**
     * Build all steps
     * @param serverConfiguration server config
     * @param configSettings config settings
     * @param scenarioGps scenario gps parameter
     * @param steps steps to build
     * @param triggerConfigs triggers config list
     * @param filterConfigs filters config list
     * @param activeStepsAvailable true if active steps is available, false otherwise
     * @return list of all supported steps
     */
    @NonNull
    ArrayList<StepConfig> buildSteps(@NonNull ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings, @NonNull Gps scenarioGps, @NonNull ArrayList<Step> steps, @NonNull List<StepTriggerConfig> triggerConfigs, @NonNull List<StepFilterConfig> filterConfigs, boolean activeStepsAvailable) {
        // Output keeps the input order, but may be shorter than steps because any step whose build
        // throws is silently skipped.
        ArrayList<StepConfig> stepConfigs = new ArrayList<>();
        for (Step step : steps) {
            try {
                // The Wi-Fi mode setting is passed as the isSSMBloc flag, and the roaming mode is
                // read from the server configuration on every iteration. Because this read sits
                // inside the try, a failure there drops that step like any other build error.
                stepConfigs.add(buildStep(serverConfiguration, scenarioGps, step, triggerConfigs, filterConfigs, activeStepsAvailable, configSettings.isWiFiModeEnabled(), serverConfiguration.getConfiguration().getDataCollect().getRoamingMode()));
            } catch (Exception e) {
                // Unknown step types, malformed URLs, empty URL lists and out-of-range video
                // providers all end up here, and the step is omitted.
                continue;
            }
        }
        return stepConfigs;
    }

    /**
     * Checks the runtime type against each supported step class in a fixed order and returns from
     * the first match. Anything unmatched reaches the final throw, which buildSteps catches.
     */
    @NonNull
    private StepConfig buildStep(@NonNull ServerConfiguration serverConfiguration, @NonNull Gps scenarioGps, @NonNull Step step, @NonNull List<StepTriggerConfig> triggerConfigs, @NonNull List<StepFilterConfig> filterConfigs, boolean activeStepsAvailable, boolean isSSMBloc, @NonNull RoamingMode roamingMode) throws MalformedURLException {

        // Coverage steps get triggers, filters and resolved GPS but no Wi-Fi flag.
        if (step instanceof Coveragetest) {
            return new CoverageStepConfig(
                    step.isUseractivity(),
                    triggerConfigs,
                    filterConfigs,
                    resolveGps(scenarioGps),
                    roamingMode
                    );
        }

        if (step instanceof Throughputtest) {
            return buildHttpStep(scenarioGps, (Throughputtest) step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        if (step instanceof Ftptest) {
            return buildFtpStep(scenarioGps, (Ftptest)step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        if (step instanceof Mailtest) {
            return buildMailStep(scenarioGps, (Mailtest) step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        // Pause steps take only their period and roaming mode, with no triggers, filters or GPS.
        if (step instanceof Pause) {
            return buildPauseStep((Pause)step, roamingMode);
        }

        if (step instanceof Pingtest) {
            return buildPingStep(scenarioGps,(Pingtest)step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        if (step instanceof Smstest) {
            return buildSmsStep(scenarioGps, (Smstest)step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        if (step instanceof Videotest) {
            return buildVideoStep(scenarioGps, (Videotest)step, triggerConfigs, filterConfigs, activeStepsAvailable, isSSMBloc, roamingMode);
        }

        if (step instanceof Voicetest) {
            return buildVoiceStep(scenarioGps, (Voicetest)step, triggerConfigs, filterConfigs, serverConfiguration, isSSMBloc, roamingMode);
        }

        if (step instanceof Webtest) {
            return buildWebStep(scenarioGps, (Webtest)step, triggerConfigs, filterConfigs, isSSMBloc, roamingMode);
        }

        // Read only once the earlier step types are ruled out, since just the two scoring-style
        // builders below need the portal URL.
        URL portalurl = serverConfiguration.getConfiguration().getPortalurl();

        if (step instanceof Mscoretest) {
            return buildShooterStep(scenarioGps, (Mscoretest)step, triggerConfigs, filterConfigs, serverConfiguration, isSSMBloc, portalurl, roamingMode);
        }

        if (step instanceof ScoringTest) {
            return buildScoringStep(scenarioGps, (ScoringTest)step, triggerConfigs, filterConfigs, serverConfiguration, isSSMBloc, portalurl, roamingMode);
        }

        // Caught by buildSteps, so an unknown step type is dropped rather than aborting the
        // scenario.
        throw new RuntimeException("Try to add an unknown steps to the SSM scripts (" + step +")");
    }

    @NonNull
    private WebStepConfig buildWebStep(Gps scenarioGps, Webtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new WebStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getUrl(),
                step.getTimeout(), roamingMode);
    }

    /**
     * Each server URL is turned into a URL object. The provider id comes from the step's module,
     * and the campaign id comes from the server configuration passed in.
     */
    @NonNull
    @VisibleForTesting
    private ShooterStepConfig buildShooterStep(Gps scenarioGps, Mscoretest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean isSSMBloc, URL portalurl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (MscoreServer urlToTest : step.getMscoreServers().getServers()) {
            if (urlToTest.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") || urlToTest.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                // new URL throws MalformedURLException on text it cannot parse; this propagates up
                // to buildSteps, which drops the whole step.
                urls.add(new URL(urlToTest.getUrl()));
            } else {
                urls.add(new URL("http://" + urlToTest.getUrl()));
            }
        }

        Integer providerId = step.getModule();
        return new ShooterStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                urls,
                toParameterMap(step.getParameter()),
                providerId,
                portalurl, roamingMode, serverConfiguration.getConfiguration().getCampaignid());
    }

    /**
     * Builds its URL list with the same normalisation as buildShooterStep, and passes module,
     * parameters, portal URL and campaign id in the same order.
     */
    @VisibleForTesting
    @NonNull
    private ScoringStepConfig buildScoringStep(Gps scenarioGps, ScoringTest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, @NonNull ServerConfiguration serverConfiguration, boolean isSSMBloc, URL portalurl, @NonNull RoamingMode roamingMode) throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (MscoreServer urlToTest : step.getMscoreServers().getServers()) {
            if (urlToTest.getUrl().toLowerCase(Locale.ENGLISH).startsWith("http://") || urlToTest.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https://")) {
                urls.add(new URL(urlToTest.getUrl()));
            } else {
                urls.add(new URL("http://" + urlToTest.getUrl()));
            }
        }

        Integer module = step.getModule();
        return new ScoringStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                urls,
                toParameterMap(step.getParameter()),
                module,
                portalurl, roamingMode, serverConfiguration.getConfiguration().getCampaignid());
    }

    /**
     * Returns a voice step whose slm-enable flag and radio extra time come from the global voice
     * configuration, and whose phone number and timeout come from the step.
     */
    @NonNull
    private VoiceStepConfig buildVoiceStep(Gps scenarioGps, Voicetest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, ServerConfiguration serverConfiguration, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        // Retrieve radio extra time

        if (serverConfiguration.getConfiguration().getVoice() == null) {
            // We need to create an empty voice config just to retrieve phone number
            return new VoiceStepConfig(
                    step.isUseractivity(),
                    isSSMBloc,
                    triggerConfigs,
                    filterConfigs,
                    new GpsConfiguration(2, -1,-1,-1,-1, false),
                    false,
                    "",
                    -1,
                    -1, roamingMode);
        }

        // Only reached when the voice configuration exists; the nested getters below it are
        // assumed non-null here.
        int radioextratime = serverConfiguration.getConfiguration().getVoice().getSlmVoice().getVoiceparams().getStatusCalculation().getRadioextratime();
        return new VoiceStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                serverConfiguration.getConfiguration().getVoice().getSlmVoice().isEnable(),
                step.getPhonenumber(),
                step.getTimeout(),
                radioextratime,
                roamingMode);
    }

    /**
     * The step's provider number is used as a position in the provider enum's declaration order.
     * For example, 0 selects the first declared constant, while a number outside the array throws
     * and buildSteps drops the step.
     */
    @NonNull
    private VideoStepConfig buildVideoStep(Gps scenarioGps, Videotest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean activeStepsAvailable, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new VideoStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                                    triggerConfigs,
                                    filterConfigs,
                resolveGps(scenarioGps),
                EQOnClickVideoStepDetail.EQVideoProvider.values()[step.getProvider()],
                step.getVideoid(),
                step.getTimeout(),
                activeStepsAvailable, roamingMode);

    }

    /**
     * Copies phone number, message content and timeout straight from the step.
     */
    @NonNull
    private SmsStepConfig buildSmsStep(Gps scenarioGps, Smstest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new SmsStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getPhonenumber(),
                step.getContent(),
                step.getTimeout(), roamingMode);
    }

    /**
     * Copies the target URL and timeout straight from the step.
     */
    @NonNull
    private PingStepConfig buildPingStep(Gps scenarioGps, Pingtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new PingStepConfig(
                step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getUrl(),
                step.getTimeout(), roamingMode);
    }

    /**
     * Only the period and roaming mode are kept; user activity, triggers, filters and GPS are not
     * used for pauses.
     */
    @NonNull
    private PauseStepConfig buildPauseStep(Pause step, @NonNull RoamingMode roamingMode) {
        return new PauseStepConfig(step.getPeriod(), roamingMode);
    }

    /**
     * Passes the mail fields through in the constructor's positional order; swapping two
     * same-typed arguments here would compile but mix up fields.
     */
    @NonNull
    private MailStepConfig buildMailStep(Gps scenarioGps, Mailtest step, @NonNull List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new MailStepConfig(
                step.isUseractivity(),
                isSSMBloc,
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
                step.getContent(), roamingMode );
    }

    /**
     * The overall direction is taken from the first URL entry only, so an empty list throws
     * IndexOutOfBoundsException and the step is dropped by buildSteps. The per-bearer map holds
     * all entries.
     */
    @NonNull
    private HttpStepConfig buildHttpStep(Gps scenarioGps, Throughputtest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new HttpStepConfig(step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getThroughputtesturl().get(0).getDirection(),
                true, // current
                bearerHttpDetails(step.getThroughputtesturl()),
                roamingMode);
    }

    /**
     * Mirrors buildHttpStep for FTP: the direction comes from the first URL entry, and an empty
     * list makes the step fail and be skipped.
     */
    @NonNull
    private FtpStepConfig buildFtpStep(Gps scenarioGps, Ftptest step, List<StepTriggerConfig> triggerConfigs, List<StepFilterConfig> filterConfigs, boolean isSSMBloc, @NonNull RoamingMode roamingMode) {
        return new FtpStepConfig(step.isUseractivity(),
                isSSMBloc,
                triggerConfigs,
                filterConfigs,
                resolveGps(scenarioGps),
                step.getFtptesturl().get(0).getDirection(),
                true, // current
                bearerFtpDetails(step.getFtptesturl()),
                roamingMode);
    }

    /**
     * Keys FTP detail configs by bearer; a repeated bearer keeps the last entry.
     */
    private HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> bearerFtpDetails(List<Ftptesturl> throughputtesturls) {
        HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> bearerDetails = new HashMap<>();
        for ( Ftptesturl throughputtesturl : throughputtesturls) {
            bearerDetails.put(throughputtesturl.getBearer(), new FtpStepDetailConfig(throughputtesturl));
        }
        return bearerDetails;
    }

    /**
     * Resolve gps configuration fro provided information
     * @param scenarioGps scenario GPS information
     * @return a valid resolved GPS
     */
    @NonNull
    private GpsConfiguration resolveGps(@Nullable Gps scenarioGps) {
        // Supplies this instance's captured settings and configuration, so the result does not
        // depend on buildSteps' arguments.
        return createGpsConfiguration(settings, configuration, scenarioGps);
    }

    /**
     * Picks among three outcomes in order, so the disabled check wins over the location check. A
     * missing configuration, disabled global GPS, or a present-but-disabled scenario GPS gives
     * first argument 2; device location off gives 3. Otherwise it gives 1 with real values. For
     * example, with global GPS enabled, an enabled scenario Gps and location on, the result is 1
     * carrying the scenario's searchtime, accuracy, mode and location type.
     */
    @NonNull
    static GpsConfiguration createGpsConfiguration(@NonNull ConfigSettings configSettings, @Nullable ServerConfiguration configuration, @Nullable Gps scenarioGps) {
        // A null scenarioGps does not disable GPS; it only means the global GPS settings are used
        // further down.
        if (configuration == null || !configuration.getConfiguration().getGps().isEnable() || (scenarioGps != null && !scenarioGps.isEnable())) {
            return new GpsConfiguration(2, -1,-1,-1,-1, false);
        }

        if (!configSettings.isLocationEnabled()) {
            return new GpsConfiguration(3, -1,-1,-1,-1, false);
        }

        // Scenario values, when present, fully replace the global ones for search time, accuracy,
        // mode and location type.
        Gps activestepsGps = configuration.getConfiguration().getGps();
        if (scenarioGps != null) {
            activestepsGps = scenarioGps;
        }
        // The activity-type flag always comes from the global GPS block, never from the scenario,
        // and is false when that block has no activity type.
        GpsConfiguration gpsConfiguration = new GpsConfiguration(
                1,
                activestepsGps.getSearchtime(),
                activestepsGps.getAccuracy(),
                activestepsGps.getMode(),
                activestepsGps.getLocationtype(),
                configuration.getConfiguration().getGps().getLocationActivityType() != null && configuration.getConfiguration().getGps().getLocationActivityType().isEnable());
        return gpsConfiguration;
    }



}
