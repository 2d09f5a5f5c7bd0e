/*
 * Merges customer defaults, an optional server configuration, agent settings, a per-manager allow
 * check and the safe-mode state into one KernelConfiguration. toManagerConfiguration is the entry
 * point: it gathers license, version, campaign, interval, URL, GPS and SMS values, and calls
 * buildManagerMap, which maps manager keys to criteria objects. Most builders use the same
 * pattern: when a server configuration is present and safe mode is DISABLED, they combine server
 * values with agent flags and featureChecker.isManagerAllowed into a run flag; otherwise they
 * return default or inactive objects. Some map entries come from helper mergers that the
 * constructor creates from the same inputs. All fields are final and set once in the constructor.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.model.Configuration;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.Transition;
import com.v3d.equalcore.internal.configuration.server.model.TransitionFilter;
import com.v3d.equalcore.internal.configuration.server.model.Transitions;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaire;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTrigger;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTriggerParameter;
import com.v3d.equalcore.internal.configuration.server.model.mscore.Mscore;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatistics;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsParameters;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsRegex;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsServices;
import com.v3d.equalcore.internal.configuration.server.model.slm.handsfree.HandsFreeParams;
import com.v3d.equalcore.internal.configuration.server.model.survey.Answer;
import com.v3d.equalcore.internal.configuration.server.model.survey.Question;
import com.v3d.equalcore.internal.configuration.server.model.survey.Survey;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.settings.ClusterInfo;
import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.settings.TagValue;
import com.v3d.equalcore.internal.settings.UrlPair;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scenario.criteria.ActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriterion;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ConstantCriterion;
import com.v3d.equalcore.internal.scenario.criteria.DefaultInactiveCriteria;
import com.v3d.equalcore.internal.scenario.criteria.StrictNeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.FlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsConfigCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.scenario.criteria.ImplicitActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.LicenseRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.scenario.criteria.MatchAllCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.NeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NoopCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.TextElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.report.payload.ReportLabel;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.report.batch.TraceRecord;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.configmapping.GpsConfigHelper;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FullConfigMerger
{
    /**
     * Customer-side defaults such as folder, base URL, configuration version and feature flags,
     * used as fallbacks when the server gives no value.
     */
    @NonNull
    private final DefaultConfig customerConfig;
    /**
     * Null when no configuration has been retrieved; methods here check it before reading it and
     * fall back to fixed default values.
     */
    @Nullable
    private final ServerConfiguration serverConfiguration;
    /**
     * Agent-side switches: report data, reporting in roaming, Wi-Fi mode, location and messages.
     * These are ANDed with the server flags, so either side can turn a manager off.
     */
    @NonNull
    private final ConfigSettings agentSettings;
    /**
     * Asked isManagerAllowed with a manager key and isDebugMode; a false answer keeps a manager
     * off even when the server configuration enables it.
     */
    @NonNull
    private final ProviderFilter featureChecker;
    /**
     * Only getServerUrl is read here, as the second-choice URL after the server portal URL; it is
     * also handed to TicketMerger.
     */
    @NonNull
    private final License urlProvider;

    /**
     * Helper mergers that build some map entries in buildManagerMap; each gets the inputs it needs
     * at construction.
     */
    @NonNull
    private final ProviderConfigMerger     providerConfigMerger;
    @NonNull
    private final ChainedTestScenarioMerger dataConnectionMerger;
    @NonNull
    private final ScenarioConfigMerger scenarioMerger;
    @NonNull
    private final TbmConfigMerger tbmConfigMerger;
    @NonNull
    private final TicketMerger ticketMerger;
    /**
     * When not DISABLED, most builders ignore the server configuration and return their default,
     * inactive objects.
     */
    @NonNull
    private final SafeModeState safeModeState;

    /**
     * safeModeState is not passed to the helper mergers here; buildManagerMap passes it per call
     * to the provider, ticket and tbm mergers.
     */
    public FullConfigMerger(@NonNull DefaultConfig customerConfig, @Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker, @NonNull License urlProvider, @NonNull SafeModeState safeModeState)
    {
        this.customerConfig = customerConfig;
        this.serverConfiguration = serverConfiguration;
        this.agentSettings = agentSettings;
        this.featureChecker = featureChecker;
        this.urlProvider = urlProvider;
        providerConfigMerger = new ProviderConfigMerger(serverConfiguration, agentSettings);
        dataConnectionMerger = new ChainedTestScenarioMerger(customerConfig, serverConfiguration, agentSettings, featureChecker);
        scenarioMerger = new ScenarioConfigMerger(serverConfiguration, agentSettings);
        tbmConfigMerger = new TbmConfigMerger(serverConfiguration, agentSettings);
        ticketMerger = new TicketMerger(serverConfiguration, agentSettings, urlProvider);
        this.safeModeState = safeModeState;
    }

    /**
     * Sorts the transition list by Transition's natural ordering and then converts each entry in
     * that order, so batch order follows the sort. The result has one ReportBatch per transition,
     * and an empty list gives an empty result.
     */
    @NonNull
    public static List<ReportBatch> convertTransitions(@NonNull Transitions transitions)
    {
        Collections.sort(transitions.getTransitionsList());
        List<ReportBatch> result = new ArrayList<>(transitions.getTransitionsList().size());
        for (Transition transition : transitions.getTransitionsList())
        {
            result.add(convertTransition(transition));
        }
        return result;
    }

    @NonNull
    private static ReportBatch convertTransition(@NonNull Transition transition)
    {
        // Keeps the transition id and converts its filters; null filters inside are dropped by
        // convertTransitionFilters.
        return new ReportBatch(transition.getId(), convertTransitionFilters(transition.getTransitionFilters()));
    }

    @NonNull
    private static List<TraceRecord> convertTransitionFilters(@NonNull List<TransitionFilter> transitionFilters)
    {
        // Null filters are skipped, so the result can be shorter than the input: three filters
        // with one null give two records. The capacity is sized for the full input.
        List<TraceRecord> result = new ArrayList<>(transitionFilters.size());
        for (TransitionFilter filter : transitionFilters)
        {
            if (filter != null)
            {
                // Type, values, operator and the reverse flag are copied one-to-one into the
                // TraceRecord constructor in that order.
                result.add(new TraceRecord(filter.getType(), filter.getValues(), filter.getOperator(),filter.isReverseFilter()));
            }
        }
        return result;
    }

    /**
     * The alerting entry is always a fresh NeverMatchesCriteria; no configuration or setting
     * changes it.
     */
    @NonNull
    private NeverMatchesCriteria createAlerting()
    {
        return new NeverMatchesCriteria();
    }

    /**
     * Falls back to MASTER when no configuration exists; safe mode is not checked, so a server
     * status is used even in safe mode.
     */
    @NonNull
    private ClusterStatus getClusterStatus()
    {
        if (serverConfiguration != null)
        {
            return serverConfiguration.getConfiguration().getClusterStatus();
        }
        return ClusterStatus.MASTER;
    }

    /**
     * Called with surveysConf, so it also gets null when the license is inactive and idle
     * persistence is off. It needs a pdp section and DISABLED safe mode; otherwise it returns the
     * no-argument GpsConfigCriteria.
     */
    @NonNull
    private GpsConfigCriteria createDataConnection(@Nullable ServerConfiguration serverConfiguration)
    {
        if (serverConfiguration != null && serverConfiguration.getConfiguration().getPdp() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // All three must hold: report data on, pdp slm enabled and data_connection allowed.
            // The GPS configuration is resolved even when isActive is false.
            boolean isActive = agentSettings.isReportDataEnabled() && serverConfiguration.getConfiguration().getPdp().getSlm().isEnable() && featureChecker.isManagerAllowed("data_connection");
            return new GpsConfigCriteria(isActive, StepConfigMerger.resolveGpsConfiguration(agentSettings, serverConfiguration, serverConfiguration.getConfiguration().getPdp().getSlm().getGps()));
        }
        return new GpsConfigCriteria();
    }

    @NonNull
    private GpsConfiguration getGpsConfiguration()
    {
        // No configuration or active safe mode gives state 2 with -1 search time, accuracy, mode
        // and location type, and activity detection off; that state equals a configuration that
        // disables GPS.
        if (serverConfiguration != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            Gps gps = serverConfiguration.getConfiguration().getGps();
            // GPS state: 2 when disabled by the configuration, 3 when location is disabled in the settings, 1 otherwise.
            int state;
            // Server flag is checked before the location setting, so a disabled server GPS gives 2
            // even when location is off too. Example: server enabled, location off gives 3; both
            // enabled give 1.
            if (!gps.isEnable())
            {
                state = 2;
            }
            else
            {
                if (!agentSettings.isLocationEnabled())
                {
                    state = 3;
                }
                else
                {
                    state = 1;
                }
            }

            // Activity detection is true only when the optional activity-type section exists and
            // is enabled; a missing section counts as off.
            return new GpsConfiguration(state, gps.getSearchtime(), gps.getAccuracy(), gps.getMode(), gps.getLocationtype(),gps.getLocationActivityType() != null && gps.getLocationActivityType().isEnable());
        }

        return new GpsConfiguration(2, -1L, -1, -1, -1,false);
    }

    /**
     * INACTIVE without a configuration; no safe-mode check, so a server value is passed through in
     * safe mode.
     */
    @NonNull
    private EQLicenseStateIdle getLicenseStateIdle()
    {
        if (serverConfiguration == null)
        {
            return EQLicenseStateIdle.INACTIVE;
        }
        return serverConfiguration.getConfiguration().getLicenseStateIdle();
    }

    /**
     * Also decides in buildManagerMap whether most managers see the server configuration at all.
     */
    private boolean isLicenseActive()
    {
        //If no config has been retrieved, licence is inactive.
        return serverConfiguration != null && serverConfiguration.getConfiguration().getLicense().isLicenseActive();
    }

    /**
     * Builds a new map on each call. Some keys get fixed criteria and others are derived from
     * configuration; ticket_manager is the only key that can be missing.
     */
    @NonNull
    private HashMap<String, Criteria2> buildManagerMap()
    {
        HashMap<String, Criteria2> result = new HashMap<>();

        result.put("debug_manager", createDebugManager(serverConfiguration, agentSettings, featureChecker));
        result.put("boot_manager", createBoot(serverConfiguration, agentSettings, featureChecker));
        result.put("spooler_manager", createSpooler(serverConfiguration, agentSettings, featureChecker));
        result.put("agent_info_manager", createBatteryProtection(serverConfiguration));
        result.put("device_information_manager", createDeviceInformation());
        // Fixed entries from here to permission_manager ignore the server configuration and safe
        // mode; permission_manager follows only the agent's report-data switch.
        result.put("dao_manager", new DefaultInactiveCriteria());

        result.put("coupon_manager", new MatchAllCriteria());
        result.put("results_manager", createResultsManager());
        result.put("alerting_manager", createAlerting());
        result.put("user_interface_data_manager", createUserInterfaceData());
        result.put("agent_settings_manager", createGeneralConfig(customerConfig));
        result.put("counter_manager", new NoopCriteria());
        result.put("permission_manager", new ConstantCriterion(agentSettings.isReportDataEnabled()));

        // One instance is stored under two keys, update_configuration_manager and
        // transition_detection_service, so both entries refer to the same object. It is built from
        // the full serverConfiguration, not surveysConf.
        ClusterStatusCriteria updateConfigurationManager = createUpdateConfiguration(customerConfig, agentSettings,
                serverConfiguration);
        result.put("update_configuration_manager", updateConfigurationManager);

        // Server configuration reaches most later builders only when the license is active or the
        // customer persists data in idle mode. Otherwise they get null and take their default
        // branches. Example: license inactive and persistence off gives an empty survey map.
        ServerConfiguration surveysConf =  (isLicenseActive() || customerConfig.isPersistDataInIdleMode()) ? serverConfiguration : null;
        // Built before the scenario, ticket and provider entries because those three builders take
        // it as an argument.
        EventMapCriterion surveysManager = createSurvey(surveysConf);
        result.put("survey_manager", surveysManager);

        result.put("data_connectivity_manager", new ImplicitActiveFlagCriteria());
        // OFF unless the agent allows reporting in roaming. When allowed, the server's
        // data-collect mode is used, or WIFI_ONLY when there is no configuration. It reads
        // serverConfiguration, not surveysConf.
        RoamingMode roamingMode = RoamingMode.OFF;
        if (agentSettings.isReportDataEnabledInRoaming())
        {
            roamingMode = serverConfiguration != null ? serverConfiguration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.WIFI_ONLY;
        }

        RoamingScenarioCriterion roamingScenarioCriteria;

        // Active only with report data on and safe mode DISABLED. Both scenario lists are built
        // from surveysConf, and the second builder also gets the survey criteria.
        roamingScenarioCriteria = new RoamingScenarioCriterion(agentSettings.isReportDataEnabled() && safeModeState.equals(SafeModeState.DISABLED), agentSettings.isWiFiModeEnabled(), roamingMode, dataConnectionMerger.buildScenarios(surveysConf, agentSettings, featureChecker), scenarioMerger.buildScenarios(surveysConf, agentSettings, featureChecker, surveysManager));

        result.put("scenario_manager", roamingScenarioCriteria);
        result.put("event_questionnaire_manager", createEventQuestionnaire(surveysConf, agentSettings, featureChecker));
        result.put("comlink_manager", createComlink(surveysConf, agentSettings, featureChecker));
        // The key is added only for a non-null result, so readers of the map must allow
        // ticket_manager to be absent.
        TicketParams2 ticketParams = ticketMerger.buildTicketSettings(featureChecker, safeModeState, surveysManager);
        if (ticketParams != null)
        {
            result.put("ticket_manager", ticketParams);
        }
        result.put("anite_client_manager", createAnite(surveysConf, agentSettings, featureChecker));

        // The tbm entries come from a merger that was built with the full serverConfiguration;
        // safe mode is passed on each call.
        result.put("tbm_manager_rat", tbmConfigMerger.getBearerConfig(featureChecker,safeModeState));
        result.put("tbm_manager_dat", tbmConfigMerger.getBearerAggConfig(featureChecker,safeModeState));
        result.put("tbm_manager_battery", tbmConfigMerger.getBatteryConfig(featureChecker,safeModeState));



        // Uses surveysConf plus the survey criteria and safe-mode state; the merger itself was
        // built with the full configuration.
        result.put("provider_manager", providerConfigMerger.buildSettings(customerConfig, surveysConf, agentSettings, featureChecker, surveysManager, this.safeModeState));
        result.put("applications_statistics_manager", createApplicationStatistics(surveysConf));
        result.put("hands_free_detection_service", createHandsFree(surveysConf));
        result.put("network_connectivity_manager", createNetstat(surveysConf));
        result.put("data_connection", createDataConnection(surveysConf));
        // Same object as update_configuration_manager, created once above.
        result.put("transition_detection_service", updateConfigurationManager);


        // User metrics need report data on, the customer best-techno flag and safe mode DISABLED.
        result.put("user_metrics_manager", createCustomerFlags(customerConfig));
        return result;
    }

    /**
     * Raw server portal URL with no fallback, unlike createPortalConfig; null when there is no
     * configuration or the server leaves it unset.
     */
    @Nullable
    private URL getPortalUrl()
    {
        if (serverConfiguration == null)
        {
            return null;
        }
        return serverConfiguration.getConfiguration().getPortalurl();
    }

    /**
     * The results entry is always enabled, whatever the settings.
     */
    @NonNull
    private BooleanCriterion createResultsManager()
    {
        return new BooleanCriterion(true);
    }

    /**
     * Not gated by safe mode; any retrieved configuration supplies its campaign id.
     */
    private int getCampaignId()
    {
        //-1 == no Campaign ID
        if (serverConfiguration == null)
        {
            return -1;
        }
        return serverConfiguration.getConfiguration().getCampaignid();
    }

    @NonNull
    private TagValue createSmsEnrichment()
    {
        // Both enable flag and gateway come from the server; no configuration or active safe mode
        // gives a default TagValue.
        if (serverConfiguration != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            return new TagValue(serverConfiguration.getConfiguration().getSmsEnrichment().isEnable(),
                                serverConfiguration.getConfiguration().getSmsEnrichment().getGateway());
        }
        return new TagValue();

    }
    @NonNull
    private ActiveFlagCriteria createUserInterfaceData()
    {
        // The user-interface entry is always active.
        return new ActiveFlagCriteria(true);
    }

    /**
     * Read regardless of safe mode, like the campaign id.
     */
    private long getVersion()
    {
        //-1 = no actual version.
        if (serverConfiguration == null)
        {
            return -1;
        }
        return serverConfiguration.getConfiguration().getVersion();
    }

    @NonNull
    private UrlPair createPortalConfig()
    {
        // The log URL comes from the server whenever a configuration exists, whichever portal URL
        // wins below. Example: server portal URL null and a provider URL set gives the provider
        // URL paired with the server's log URL.
        URL logUrl = null;
        if (serverConfiguration != null)
        {
            logUrl = serverConfiguration.getConfiguration().getLogurl();
        }
        //Portal URL from the server configuration takes precedence.
        if (serverConfiguration != null && serverConfiguration.getConfiguration().getPortalurl() != null)
        {
            return new UrlPair(serverConfiguration.getConfiguration().getPortalurl(), logUrl);
        }

        //Then the URL provider's server URL, then the customer base URL.
        if (urlProvider.getServerUrl() != null)
        {
            return new UrlPair(urlProvider.getServerUrl(), logUrl);
        }


        return new UrlPair(customerConfig.getBaseUrl(), logUrl);
    }

    @NonNull
    private RoamingCriteria createComlink(@Nullable ServerConfiguration serverConfig,
            @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker)
    {
        // Receives surveysConf, so an inactive license without idle persistence lands in the
        // all-off default.
        if (serverConfig != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // Needs a positive comlink interval as well as report data, messages and the allow
            // check; an interval of 0 keeps it off even when the rest hold. The interval is passed
            // as given either way.
            boolean shouldRun = serverConfig.getConfiguration().getComlink().getInterval() > 0 &&
                    agentSettings.isReportDataEnabled() && agentSettings.isMessagesEnabled() &&
                    featureChecker.isManagerAllowed("comlink_manager");
            // Roaming mode is the server's data-collect mode only when the agent allows reporting
            // in roaming, else OFF.
            return new RoamingCriteria(shouldRun, agentSettings.isMessagesEnabled(), serverConfig.getConfiguration().getComlink().getInterval(),
                    agentSettings.isWiFiModeEnabled(),
                    agentSettings.isReportDataEnabledInRoaming() ? serverConfig.getConfiguration().getDataCollect()
                            .getRoamingMode() : RoamingMode.OFF);
        }
        return new RoamingCriteria(false, false, 0, false, RoamingMode.OFF);
    }

    @NonNull
    private UrlRangeCriteria createDebugManager(@Nullable ServerConfiguration serverConfig,
            @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker)
    {
        if (serverConfig != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // The fixed 14400 is passed in every enabled case; the log level and log URL come from
            // the server.
            boolean shouldRun = agentSettings.isReportDataEnabled() && featureChecker.isManagerAllowed("debug_manager");
            return new UrlRangeCriteria(shouldRun, 14400, serverConfig.getConfiguration().getLoglevel(), serverConfig.getConfiguration().getLogurl());

        }
        // The no-argument UrlRangeCriteria is used when there is no configuration or safe mode is
        // active.
        return new UrlRangeCriteria();
    }

    @NonNull
    private NetworkCriterion createSpooler(@Nullable ServerConfiguration serverConfig,
            @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker)
    {
        if (serverConfig != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // Three outcomes: not allowed (below), allowed with server values, or no configuration
            // or safe mode (last return).
            boolean shouldRun = agentSettings.isReportDataEnabled() && featureChecker.isManagerAllowed("spooler_manager");
            if (!shouldRun)
            {
                // Even with a configuration present, the KPI notification uses the null defaults
                // here, and interval and limits are -1.
                return new NetworkCriterion(shouldRun,-1, -1,-1, -1, createKpiNotification(null, agentSettings),
                        new RoamingSettings(), RoamingMode.OFF, getGroupId());
            }

            // Interval comes from the spooler section, and expiry and both size limits from the
            // spooler-limit section; geocoding is built only on this path.
            return new NetworkCriterion(shouldRun, serverConfig.getConfiguration().getSpooler().getInterval(), serverConfig.getConfiguration().getSpoolerLimit().getExpirationtime()
                    , serverConfig.getConfiguration().getSpoolerLimit().getMaxsizeabsolute(), serverConfig.getConfiguration().getSpoolerLimit().getMaxsizerelative(),
                    createKpiNotification(serverConfig, agentSettings),createGeocoding(serverConfig, agentSettings),
                    agentSettings.isReportDataEnabledInRoaming() ? serverConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF,
                    getGroupId()
            );

        }
        // Unlike the disallowed branch, this default puts 900 in the interval slot rather than -1.
        return new NetworkCriterion(false, 900, -1, -1, -1,
                createKpiNotification(null, agentSettings),new RoamingSettings(), RoamingMode.OFF, getGroupId());
    }

    /**
     * Rebuilds everything on each call, including a fresh manager map; argument order must match
     * the KernelConfiguration constructor.
     */
    @NonNull
    public KernelConfiguration toManagerConfiguration()
    {

        return new KernelConfiguration(isLicenseActive(),
                getLicenseStateIdle(),
                getVersion(),
                getCampaignId(),
                getUpdateInterval(serverConfiguration, agentSettings, featureChecker),
                createPortalConfig(),
                getGpsConfiguration(),
                createSmsEnrichment(),
                buildManagerMap(),
                getPortalUrl(),
                getClusterStatus(),
                getGroupId());
    }

    /**
     * Public, and also used by createSpooler for every spooler branch.
     */
    public int getGroupId()
    {
        //Zero is the default Group ID (null or no server config).
        if (serverConfiguration == null)
        {
            return 0;
        }
        return serverConfiguration.getConfiguration().getGroupId();
    }

    /**
     * shouldRun follows only the agent's report-data switch; neither safe mode, license nor
     * featureChecker affects it.
     */
    @NonNull
    private ClusterStatusCriteria createUpdateConfiguration(
            @NonNull DefaultConfig customerConfig,
            @NonNull ConfigSettings agentSettings,
            @Nullable ServerConfiguration serverConfiguration)
    {
        boolean shouldRun = agentSettings.isReportDataEnabled();
        if (serverConfiguration == null)
        {
            // Without a configuration: 3600 in the interval slot, the customer folder, the
            // provider URL or else the base URL, no transitions, -1 version and campaign, and 5
            // where the server branch passes the log level.
            return new ClusterStatusCriteria(shouldRun, 3600,
                    customerConfig.getFolder(),
                    urlProvider.getServerUrl() != null ? urlProvider.getServerUrl() : customerConfig.getBaseUrl(),
                    new ArrayList<>(),
                    -1L,
                    -1,
                    5,
                    false,
                    false,
                    agentSettings.isWiFiModeEnabled(),
                    ClusterStatus.MASTER,
                    RoamingMode.OFF,
                    0,
                    customerConfig.getConfigurationVersion());
        }

        //DQA type null, use the customer configuration's folder.
        String dqaName = (serverConfiguration.getConfiguration().getDqatype() == null)? customerConfig.getFolder() : serverConfiguration.getConfiguration().getDqatype();

        // This fallback goes straight to the customer base URL and skips urlProvider, unlike the
        // branch above and createPortalConfig.
        URL portalurl = (serverConfiguration.getConfiguration().getPortalurl() == null) ? customerConfig.getBaseUrl() : serverConfiguration.getConfiguration().getPortalurl();
        // convertTransitions sorts the server's transition list as part of building this object.
        return new ClusterStatusCriteria(shouldRun,
                serverConfiguration.getConfiguration().getInterval(),
                dqaName,
                portalurl,
                convertTransitions(serverConfiguration.getConfiguration().getTransitions()),
                serverConfiguration.getConfiguration().getVersion(),
                serverConfiguration.getConfiguration().getCampaignid(),
                serverConfiguration.getConfiguration().getLoglevel(),
                serverConfiguration.getConfiguration().getLicense().isLicenseActive(),
                serverConfiguration.getConfiguration().isConfurlforcehttp(),
                agentSettings.isWiFiModeEnabled(),
                getClusterStatus(),
                agentSettings.isReportDataEnabledInRoaming() ? serverConfiguration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF,
                serverConfiguration.getConfiguration().getGroupId(),
                customerConfig.getConfigurationVersion());
    }

    private CallConfig createApplicationStatistics(ServerConfiguration serverConfig)
    {
        // Needs an application-statistics section and DISABLED safe mode; it gets surveysConf, so
        // license state matters too.
        if (serverConfig != null && serverConfig.getConfiguration().getApplicationStatistics() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            boolean shouldRun = agentSettings.isReportDataEnabled() && featureChecker.isManagerAllowed("applications_statistics_manager");

            ArrayList<String> names = new ArrayList<>();
            // Defaults used when the parameters or services sections are missing: interval 3600,
            // mode 0, all "others" 0 and all services inactive.
            int interval = 3600;
            int mode = 0;
            int volumeOthers = 0;
            int usageOthers = 0;
            int throughputOthers = 0;
            boolean volumeActive = false;
            boolean usageActive = false;
            boolean throughputActive = false;

            //Get params if existing

            ApplicationStatistics apps = serverConfig.getConfiguration().getApplicationStatistics();
            // getSlm is read without a null check, while both of its sections below may be null.
            ApplicationStatisticsParameters applicationStatisticsParameters = apps.getSlm().getApplicationStatisticsParameters();
            if (applicationStatisticsParameters != null)
            {
                interval = applicationStatisticsParameters.getInterval();
                mode = applicationStatisticsParameters.getMonitoringConditions();
                // Regex strings are collected in list order; no deduplication.
                for (ApplicationStatisticsRegex regex: applicationStatisticsParameters.getApplicationStatisticsRegex())
                {
                    names.add(regex.getRegex());
                }
            }

            //Get service params if existing
            ApplicationStatisticsServices services = apps.getSlm().getApplicationStatisticsServices();
            if (services != null)
            {
               // Each service counts as active just by being present, and its "others" value is
               // used only then. Example: only volume present with others 5 gives volume (true, 5)
               // and the other two (false, 0).
               volumeActive = services.getApplicationStatisticsVolume() != null;
               volumeOthers = services.getApplicationStatisticsVolume() != null ? services.getApplicationStatisticsVolume().getOthers() : 0;

               usageActive = services.getApplicationStatisticsUsage() != null;
               usageOthers = services.getApplicationStatisticsUsage() != null ? services.getApplicationStatisticsUsage().getOthers() : 0;

               throughputActive = services.getApplicationStatisticsThroughput() != null;
               throughputOthers = services.getApplicationStatisticsThroughput() != null ? services.getApplicationStatisticsThroughput().getOthers() : 0;
            }

            // Raw mode goes through CallConfig.parseMode; the campaign id comes from the server
            // configuration.
            return new CallConfig(shouldRun, interval,  CallConfig.parseMode(mode), volumeOthers, usageOthers, throughputOthers, volumeActive, usageActive, throughputActive, names,
                    serverConfig.getConfiguration().getCampaignid());

        }
        return new CallConfig();
    }

    @NonNull
    private RankedCriteria createEventQuestionnaire(@Nullable ServerConfiguration serverConfig,
            @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker)
    {
        if (serverConfig != null && serverConfig.getConfiguration().getEventQuestionnaires() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // Off when the questionnaire list is empty, but the list is still converted.
            boolean shouldRun = agentSettings.isReportDataEnabled() && featureChecker.isManagerAllowed("event_questionnaire_manager")
                                && serverConfig.getConfiguration().getEventQuestionnaires().getEventQuestionnaires().size() > 0;
            // The same maximum is given to the criteria and to every group built from it.
            int maximumSurvey = serverConfig.getConfiguration().getEventQuestionnaires().getMaximumSurvey();
            return new RankedCriteria(
                    shouldRun, maximumSurvey, convertEventQuestionnaires(serverConfig.getConfiguration().getEventQuestionnaires().getEventQuestionnaires(), maximumSurvey));
        }
        // The default carries a null list rather than an empty one.
        return new RankedCriteria(false, 0, null);
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    private EventMapCriterion createSurvey(@Nullable ServerConfiguration serverConfig)
    {
        // Safe mode or a null configuration gives an empty survey map; surveys are read without a
        // null check.
        if (serverConfig != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            return new EventMapCriterion(convertSurveys(serverConfig.getConfiguration().getSurveys().getSurvey()));
        }
        return new EventMapCriterion(new HashMap<>(0));
    }

    @NonNull
    ArrayList<CriteriaGroup> convertEventQuestionnaires(ArrayList<EventQuestionnaire> eventQuestionnaireList, int maximumSurvey)
    {
        // Returns an empty list when report data is off, even when questionnaires exist; otherwise
        // one group per questionnaire in order.
        ArrayList<CriteriaGroup> eventQuestionnairesList = new ArrayList<>(eventQuestionnaireList.size());
        if (agentSettings.isReportDataEnabled())
        {
            for (EventQuestionnaire eventQuestionnaire : eventQuestionnaireList)
            {
                eventQuestionnairesList.add(new CriteriaGroup(eventQuestionnaire.getIdentifier(), eventQuestionnaire.getSurveyId(),
                        eventQuestionnaire.getRedisplayDelay(), eventQuestionnaire.getValidityDuration(), maximumSurvey,
                        convertEventTriggers(eventQuestionnaire.getEventQuestionnaireTriggers())));
            }
        }
        return eventQuestionnairesList;
    }

    @NonNull
    private ArrayList<Element2> convertEventTriggers(ArrayList<EventQuestionnaireTrigger> eventQuestionnaireTriggerList)
    {
        // Triggers with a null type or an unmatched type add no element, so the result can be
        // shorter than the input.
        ArrayList<Element2> elements = new ArrayList<>(eventQuestionnaireTriggerList.size());
        for(EventQuestionnaireTrigger eventQuestionnaireTrigger : eventQuestionnaireTriggerList)
        {
            Map<String, ReportLabel> parameters = null;
            if (eventQuestionnaireTrigger.getType() != null)
            {
                // Parameters are keyed by their type; see convertTriggerParameters for duplicates
                // and null types.
                parameters = convertTriggerParameters(eventQuestionnaireTrigger.getEventQuestionnaireTriggerParameters());
                switch (eventQuestionnaireTrigger.getType())
                {
                    case "application_usage_duration":
                    {
                        // Missing name gives "", history is true only when the value parses to 1,
                        // and the minimum defaults to 0. Example: only use_history_data "1" gives
                        // ("", true, 0). A non-numeric value makes Integer.parseInt throw
                        // NumberFormatException, which nothing here catches.
                        elements.add(new TextElement(
                                parameters.containsKey("application_name") ? parameters.get("application_name").getValue() : "",
                                parameters.containsKey("use_history_data") && Integer.parseInt(parameters.get("use_history_data").getValue()) == 1,
                                parameters.containsKey("minimum_application_usage_time") ? Integer.parseInt(parameters.get("minimum_application_usage_time").getValue()) : 0));
                        break;
                    }
                    case "application_usage_launches":
                    {
                        // Same rules as the usage-duration case, with the launch-count key instead
                        // of the time key.
                        elements.add(new NamedElement(
                                parameters.containsKey("application_name") ? parameters.get("application_name").getValue() : "",
                                parameters.containsKey("use_history_data") && Integer.parseInt(parameters.get("use_history_data").getValue()) == 1,
                                parameters.containsKey("minimum_application_usage_launches") ? Integer.parseInt(parameters.get("minimum_application_usage_launches").getValue()) : 0));
                        break;
                    }
                    case "date_time":
                    {
                        // A missing key or a text that fails to parse leaves the date null, and a
                        // DateElement is still added.
                        Date triggerDate = null;
                        if(parameters.containsKey("date_time"))
                        {
                            String dateString = parameters.get("date_time").getValue();
                            // Pattern is year-month-day, a literal T, then hour and minute in the
                            // device default locale; a new formatter is made per trigger.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
                            try
                            {
                                triggerDate = sdf.parse(dateString);
                            }
                            catch (ParseException ignored)
                            {
                            }
                        }
                        elements.add(new DateElement(triggerDate));
                        break;
                    }
                }
            }
        }
        return elements;
    }

    public int getUpdateInterval(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings agentSettings,
            @NonNull ProviderFilter featureChecker)
    {
        // Server interval is used even in safe mode and whatever the agent settings are.
        if (serverConfig != null)
        {
            return serverConfig.getConfiguration().getInterval();
        }
        else
        {
            // Without a configuration: report data on and update_configuration_manager not allowed
            // gives 3600; any other combination gives -1.
            if (agentSettings.isReportDataEnabled() && !featureChecker.isManagerAllowed("update_configuration_manager"))
            {
                //Retry after one hour if no config is valid.
                return 3600;
            }
            //No interval, never retry.
            return -1;
        }
    }

    @NonNull
    private LicenseRoamingCriteria createBatteryProtection(@Nullable ServerConfiguration serverConfig)
    {
        // Stored under agent_info_manager. Uses the serverConfig argument, which is the full
        // serverConfiguration, so license state does not hide the configuration here.
        if (serverConfig != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            Configuration conf = serverConfig.getConfiguration();
            return new LicenseRoamingCriteria(conf.getBatteryProtection().isEnable(),
                    conf.getBatteryProtection().getThreshold(),
                    conf.getVersion(),
                    conf.getCampaignid(),
                    conf.getLicense().isLicenseActive(),
                    conf.getLicenseStateIdle(),
                    conf.getDqatype() != null ? conf.getDqatype() : customerConfig.getFolder(),
                    conf.getDqalastversion(),
                    conf.getDqaurl(),
                    conf.getGps().isEnable(),
                    conf.getDataCollect().getRoamingMode(),
                    customerConfig.getClusterIdProvider(),
                    new ClusterInfo(serverConfig.getConfiguration()));
        }

        //By default we assume it won't be possible to run normally. The configuration will then be used to determine if this assumption is false.
        return new LicenseRoamingCriteria(false, -1, -1L, -1, false, EQLicenseStateIdle.INACTIVE, customerConfig.getFolder(), -1, null, false, RoamingMode.OFF, customerConfig.getClusterIdProvider(),
                new ClusterInfo());
    }

    @NonNull
    private GpsRoamingCriteria createAnite(@Nullable ServerConfiguration config, @NonNull ConfigSettings agentSettings, @NonNull ProviderFilter featureChecker)
    {
        // Receives surveysConf; roaming mode is worked out before the mscore check, so the
        // no-mscore result keeps the agent's roaming choice.
        if (config != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            Configuration conf = config.getConfiguration();
            Mscore msCore = conf.getMscore();

            RoamingMode mode = agentSettings.isReportDataEnabledInRoaming() ? conf.getDataCollect().getRoamingMode() : RoamingMode.OFF;
            if (msCore == null)
            {
                return new GpsRoamingCriteria(false,
                        -1, -1, new GpsConfiguration(), null, mode, -1);
            }
            // Needs the mscore launcher flag, report data and the allow check; GPS settings come
            // from getGpsConfiguration, which reads the full server configuration.
            boolean shouldRun = msCore.isLauncher() && agentSettings.isReportDataEnabled() && featureChecker.isManagerAllowed("anite_client_manager");
            return new GpsRoamingCriteria(shouldRun, msCore.getLaunchport(), msCore.getPosttimeout(), getGpsConfiguration(), conf.getPortalurl(), mode, conf.getCampaignid());
        }
        return new GpsRoamingCriteria(false, -1, -1, new GpsConfiguration(), null, RoamingMode.OFF, -1);
    }

    @NonNull
    private CounterState createKpiNotification(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings agentSettings)
    {
        // Without a configuration the size and time slots are 100000 and 30. The Wi-Fi flag always
        // comes from agent settings. Safe mode is not checked here.
        if (serverConfig == null)
        {
            return new CounterState(agentSettings.isWiFiModeEnabled(), 100000, 30);
        }
        return new CounterState(agentSettings.isWiFiModeEnabled(),
                serverConfig.getConfiguration().getKpinotificationsize(),
                serverConfig.getConfiguration().getKpinotificationtime());
    }

    @NonNull
    private FlagCriteria createCustomerFlags(@NonNull DefaultConfig customerConfig)
    {
        // Safe mode DISABLED is required in addition to the two flags.
        return new FlagCriteria(agentSettings.isReportDataEnabled() && customerConfig.isBestUserTechno() && safeModeState.equals(SafeModeState.DISABLED));
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    private HashMap<Integer, CellSnapshot> convertSurveys(@NonNull List<Survey> surveys)
    {
        // Keyed by survey id; a duplicate id replaces the earlier survey, so the last one in list
        // order wins.
        HashMap<Integer, CellSnapshot> surveysList = new HashMap<>(surveys.size());
        for (Survey survey : surveys)
        {
            surveysList.put(survey.getId(), convertSurvey(survey));
        }
        return surveysList;
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    private CellSnapshot convertSurvey(@NonNull Survey survey)
    {
        // Questions are keyed by id, so a repeated question id keeps the last one. Answers keep
        // their list order within each question.
        HashMap<Integer, CellGroup> questions = new HashMap<>();
        for (Question question : survey.getQuestion())
        {
            ArrayList<CellIdentity> answers = new ArrayList<>();
            for (Answer answer : question.getAnswer())
            {
                answers.add(new CellIdentity(answer.getId(), answer.getLabel(), answer.isFreetext(), answer.getNextquestionid(), answer.getFreeSize(), answer.getExitMessage()));
            }
            questions.put(question.getId(), new CellGroup(question.getId(), question.getLabel(), answers));
        }
        // A fixed -1 is passed in the slot after the timeout.
        return new CellSnapshot(survey.getId(), survey.getLabel(), survey.getDescription(),
                survey.getFirstquestionid(),
                survey.getTimeOut(),
                -1,
                questions);
    }

    @NonNull
    private RoamingSettings createGeocoding(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings agentSettings)
    {
        // Needs a geocoding section. Safe mode is not checked here; the only caller is the spooler
        // branch that already checked it.
        if (serverConfig != null && serverConfig.getConfiguration().getGps().getGeocoding() != null)
        {
            // Enabled only when server geocoding is on and agent location is on. The third value
            // reuses the KPI notification's isActive, and the interval is the spooler's.
            return new RoamingSettings(serverConfig.getConfiguration().getGps().getGeocoding().isEnable() && agentSettings.isLocationEnabled(),
                    serverConfig.getConfiguration().getGps().getGeocoding().getTimeout(),
                    createKpiNotification(serverConfig, agentSettings).isActive(),
                    serverConfig.getConfiguration().getSpooler().getInterval(),
                    agentSettings.isReportDataEnabledInRoaming() ? serverConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
        }
        return new RoamingSettings();
    }

    @NonNull
    private Map<String, ReportLabel> convertTriggerParameters(ArrayList<EventQuestionnaireTriggerParameter> parameters)
    {
        // Parameters with a null type are dropped; a repeated type keeps the last value.
        Map<String, ReportLabel> parametersMap = new HashMap<>(parameters.size());
        for(EventQuestionnaireTriggerParameter parameter : parameters)
        {
            if (parameter.getType() != null)
            {
                parametersMap.put(parameter.getType(), new ReportLabel(parameter.getValue()));
            }
        }
        return parametersMap;
    }

    @NonNull
    private GpsCriteria createNetstat(@Nullable ServerConfiguration serverConfig)
    {
        // Needs a netstat section and DISABLED safe mode; it gets surveysConf.
        if (serverConfig != null && serverConfig.getConfiguration().getNetstat() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // All three must hold: report data on, netstat slm enabled and
            // network_connectivity_manager allowed. The campaign id and GPS settings are passed
            // even when shouldRun is false.
            boolean shouldRun = agentSettings.isReportDataEnabled()
                    && serverConfig.getConfiguration().getNetstat().getSlm().isEnable()
                    && featureChecker.isManagerAllowed("network_connectivity_manager");
            return new GpsCriteria(shouldRun, serverConfig.getConfiguration().getCampaignid(), StepConfigMerger.resolveGpsConfiguration(agentSettings, serverConfig, serverConfig.getConfiguration().getNetstat().getSlm().getGps()));
        }

        return new GpsCriteria(false, -1, new GpsConfiguration());
    }

    @NonNull
    private BooleanCriteria createGeneralConfig(@NonNull DefaultConfig customerConfig)
    {
        // The only call passes the customerConfig field, so both flags come from the same object.
        return new BooleanCriteria(customerConfig.isHttpEncryption(), this.customerConfig.isKpiCompression());
    }

    @NonNull
    private StrictNeverMatchesCriteria createDeviceInformation()
    {
        // The device-information entry is always a StrictNeverMatchesCriteria.
        return new StrictNeverMatchesCriteria();
    }


    @NonNull
    private GpsFlagCriteria createBoot(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings agentSettings, @NonNull ProviderFilter featureChecker)
    {
        // Needs a boot section with a location subsection and DISABLED safe mode; this builder
        // gets the full serverConfiguration.
        if (serverConfig != null && serverConfig.getConfiguration().getBoot() != null && serverConfig.getConfiguration().getBoot().getLocation() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            // Active needs agent location, report data and boot_manager allowed. The interval
            // comes from the boot location section, and GPS settings come from GpsConfigHelper.
            boolean isActive = serverConfig.getConfiguration().getBoot() != null && agentSettings.isLocationEnabled() && agentSettings.isReportDataEnabled()
                    && featureChecker.isManagerAllowed("boot_manager");
            return new GpsFlagCriteria(isActive, serverConfig.getConfiguration().getBoot().getLocation().getInterval(), featureChecker.isDebugMode(),
                    GpsConfigHelper.createGpsConfiguration(agentSettings, serverConfig, serverConfig.getConfiguration().getBoot().getLocation().getGps()));
        }
        // Debug mode is passed in both branches, so it is set even when boot is off.
        return new GpsFlagCriteria(false, -1, featureChecker.isDebugMode(), new GpsConfiguration());
    }



    @NonNull
    HandsFreeConfig createHandsFree(@Nullable ServerConfiguration serverConfig)
    {
        // Report data is part of the entry condition, so with it off the default HandsFreeConfig
        // is returned rather than an inactive one built from server values.
        if (agentSettings.isReportDataEnabled() && serverConfig != null && serverConfig.getConfiguration().getHandsFree() != null && safeModeState.equals(SafeModeState.DISABLED))
        {
            HandsFreeParams handsFreeParams = serverConfig.getConfiguration().getHandsFree().getSlm().getHandsFreeParams();
            // The first flag is always true on this path and the second always false; interval,
            // techno detail and usage duration come from the server parameters.
            return new HandsFreeConfig(true, false, handsFreeParams.getInterval(), handsFreeParams.getTechnodetail(), handsFreeParams.getUsageDuration());
        }
        return new HandsFreeConfig();
    }
}
