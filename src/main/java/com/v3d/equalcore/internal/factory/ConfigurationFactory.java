/*
 * Turns a customer default configuration, an optional server configuration, user settings, a
 * data-collection flag, a safe-mode state and a license into one KernelConfiguration.
 * getBaseConfig is the entry point. It calls a set of private builders, and each one reads the
 * shared final fields. Each builder returns either values taken from the server configuration or a
 * fixed fallback object. Many builders fall back when the server configuration is null or when
 * safe mode is anything other than DISABLED. buildManagerConfigs puts one criteria object per
 * manager name into a map. It hands scenario, statistics and ticket building to helper factories,
 * which the constructor creates once from the same inputs.
 */
package com.v3d.equalcore.internal.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.merger.full.TicketMerger;
import com.v3d.equalcore.internal.configuration.server.model.Configuration;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.configmapping.GpsConfigHelper;
import com.v3d.equalcore.internal.configmapping.ServerConfigMapper;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.scenario.mapper.ScenarioConfigMapper;
import com.v3d.equalcore.internal.scenario.mapper.StatisticsConfigFactory;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.settings.ClusterInfo;
import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.settings.TagValue;
import com.v3d.equalcore.internal.scenario.criteria.ActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriterion;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ConstantCriterion;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.scenario.criteria.DefaultInactiveCriteria;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.FlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ImplicitActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.LicenseRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.MatchAllCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.NeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.scenario.criteria.StrictNeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigurationFactory extends ServerConfigMapper {

    /**
     * Source configuration
     */
    @Nullable
    private final ServerConfiguration serverConfiguration;

    /**
     * User switches for report data, roaming, Wi-Fi mode, location and messages, which decide
     * whether each manager comes out active.
     */
    @NonNull
    private final ConfigSettings userSettings;

    /**
     * Customer defaults used when the server configuration is absent or leaves a value null, such
     * as the folder and the base URL.
     */
    @NonNull
    private final DefaultConfig customerConfiguration;

    /**
     * Only passed on to the roaming scenario builder and the statistics factory; none of the
     * criteria built here read it directly.
     */
    private final boolean dataCollectionEnabled;

    /**
     * Builders that check it use server values only when it equals SafeModeState.DISABLED; any
     * other state selects their fallback objects.
     */
    @NonNull
    private final SafeModeState safeModeState;

    /**
     * When its server URL is non-null, that URL replaces the customer base URL in the update
     * fallback; it is also handed to the ticket merger and to createUrlPair.
     */
    @NonNull
    private final License permissionState;

    /**
     * Builds the first scenario map given to RoamingScenarioCriterion in buildManagerConfigs.
     */
    @NonNull
    private final ScenarioConfigMapper roamingConfigFactory;

    /**
     * Builds the chained and field-test scenarios that form the second scenario map of
     * RoamingScenarioCriterion.
     */
    @NonNull
    private final ScenarioFactory scenarioFactory;

    /**
     * Factory to Create Statistics Config
     */
    @NonNull
    private final StatisticsConfigFactory eventConfigFactory;

    /**
     * Factory to transform the ticket parameter into Param objects
     */
    @NonNull
    private final TicketMerger ticketManagerFactory;

    /**
     * C'tor
     */
    public ConfigurationFactory(@NonNull DefaultConfig configuration, @Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings userSettings, boolean dataCollectionEnabled, @NonNull SafeModeState safeModeState, @NonNull License permissionState) {
        // The helper factories are created once, from the same server configuration and settings
        // stored here, and every getBaseConfig call reuses them.
        this.customerConfiguration = configuration;
        this.serverConfiguration = serverConfiguration;
        this.userSettings = userSettings;
        this.dataCollectionEnabled = dataCollectionEnabled;
        this.safeModeState = safeModeState;
        this.permissionState = permissionState;

        // Init factories
        roamingConfigFactory = new ScenarioConfigMapper(serverConfiguration, userSettings);
        scenarioFactory = new ScenarioFactory(serverConfiguration, userSettings);
        eventConfigFactory = new StatisticsConfigFactory(configuration, serverConfiguration, userSettings);
        ticketManagerFactory = new TicketMerger(serverConfiguration, userSettings, permissionState);
    }

    /**
     * Returns a new NeverMatchesCriteria that takes no inputs, so no configuration or setting has
     * any effect on the alerting entry.
     */
    @NonNull
    private NeverMatchesCriteria buildAlertingConfig() {
        return new NeverMatchesCriteria();
    }

    @NonNull
    private StrictNeverMatchesCriteria buildDeviceInfoConfig() {
        return new StrictNeverMatchesCriteria();
    }

    /**
     * Without a server configuration, or outside DISABLED safe mode, returns state 2 with every
     * numeric field -1 and activity detection off. Otherwise the state is 2 when the server
     * disables GPS, 3 when the server enables it but user location is off, and 1 when both are on.
     * For example, enable=true with location=false gives 3.
     */
    @NonNull
    private GpsConfiguration buildGpsConfiguration() {
        if (serverConfiguration == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new GpsConfiguration(2, -1, -1, -1, -1, false);

        Gps configGps = serverConfiguration.getConfiguration().getGps();
        int gpsState;
        if (!configGps.isEnable())
            gpsState = 2;
        else {
            // Location enabled by the user?
            if (!userSettings.isLocationEnabled()) {
                gpsState = 3;
            }
            else {
                gpsState = 1;
            }
        }

        // The activity-type flag is true only when the server sends a location activity type and
        // that type is enabled; a null type gives false.
        return new GpsConfiguration(gpsState, configGps.getSearchtime(), configGps.getAccuracy(), configGps.getMode(), configGps.getLocationtype(), configGps.getLocationActivityType() != null && configGps.getLocationActivityType().isEnable());

    }

    /**
     * Deliver licence state in idle mode
     */
    @NonNull
    private EQLicenseStateIdle buildLicenseState() {
        // Safe mode is not consulted here; only a missing server configuration forces INACTIVE.
        if (serverConfiguration == null) {
            return EQLicenseStateIdle.INACTIVE;
        }
        return serverConfiguration.getConfiguration().getLicenseStateIdle();
    }

    /**
     * The && stops before dereferencing when the server configuration is null, so the result is
     * false in that case.
     */
    private boolean isLicenseActive() {
        return serverConfiguration != null
                && serverConfiguration.getConfiguration().getLicense().isLicenseActive();
    }

    /**
     * Builds a new map on each call, with one criteria object per manager name. The ticket_manager
     * key is present only when the ticket merger returns non-null.
     */
    @NonNull
    private HashMap<String, Criteria2> buildManagerConfigs() {
        // Build the modules configs
        HashMap<String, Criteria2> map = new HashMap<>();

        // Local alias of the field, passed to the builders that take the configuration as a
        // parameter; it is the same reference as serverConfiguration.
        final ServerConfiguration config = serverConfiguration;

        // Add debug
        map.put("debug_manager", buildDebugManagerConfig(config, userSettings));

        // Add boot
        map.put("boot_manager", buildBootConfig(config, userSettings));

        // Add spooler
        map.put("spooler_manager", buildSpoolerConfig(config, userSettings));

        // Add device info
        map.put("device_information_manager", buildDeviceInfoConfig());

        // Add dao
        map.put("dao_manager", new DefaultInactiveCriteria());

        // The coupon manager always gets a MatchAllCriteria, whatever the server and user settings
        // say.
        map.put("coupon_manager", new MatchAllCriteria());

        // Add KPI results
        map.put("results_manager", buildResultsConfig());

        // Add KPI alerting
        map.put("alerting_manager", buildAlertingConfig());

        // Add KPI UI data
        map.put("user_interface_data_manager", buildUserInterfaceConfig());

        // Add Data connectivity manager
        map.put("data_connectivity_manager", new ImplicitActiveFlagCriteria(false));

        // Agent info carries server battery protection, license and DQA values, or fixed defaults
        // when there is no server configuration or safe mode is not DISABLED.
        map.put("agent_info_manager",hasAnyServiceEnabled(serverConfiguration));

        // The encryption and KPI compression flags come only from the customer configuration,
        // never from the server.
        map.put("agent_settings_manager",createClusterIdConfig(customerConfiguration));

        // Add permission manager
        map.put("permission_manager", new ConstantCriterion(userSettings.isReportDataEnabled()));

        // A single ClusterStatusCriteria instance is shared by the update manager and the
        // transition detection service, so both see the same interval, URL and transitions.
        ClusterStatusCriteria clusterStatusCriteria = buildUpdateConfig(customerConfiguration,userSettings,serverConfiguration);
        // Add update machine
        map.put("update_configuration_manager", clusterStatusCriteria);

        // Add user metrics
        map.put("user_metrics_manager", buildUserMetricsConfig(customerConfiguration));
        map.put("transition_detection_service", clusterStatusCriteria);

        // The survey criterion is built once and reused by the provider, survey, scenario and
        // ticket entries below, so it has to exist before any of them is created.
        EventMapCriterion surveyCriterion = createSurveyConfig(config,safeModeState);

        // Configure elements required by Providers
        map.put("provider_manager", createCoreConfig(customerConfiguration,serverConfiguration,userSettings,
                null,
                surveyCriterion,
                safeModeState));

        // Comlink is active only when the server interval is positive and both report-data and
        // messages are enabled by the user.
        map.put("comlink_manager", buildComlinkConfig(config, userSettings));

        map.put("survey_manager", surveyCriterion);

        // Select correct mode
        RoamingMode collectRoamingMode = RoamingMode.OFF;
        // Roaming collection stays OFF unless the user allows reporting in roaming. In that case
        // it takes the server's mode, or WIFI_ONLY when there is no server configuration.
        if (userSettings.isReportDataEnabledInRoaming()) {
            collectRoamingMode = serverConfiguration != null? serverConfiguration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.WIFI_ONLY;
        }

        // The scenario manager is active only when reporting is enabled and safe mode is DISABLED.
        // It combines the roaming scenarios with the chained and field-test scenarios from
        // ScenarioFactory.
        RoamingScenarioCriterion roamingConfig = new RoamingScenarioCriterion(userSettings.isReportDataEnabled() && safeModeState.equals(SafeModeState.DISABLED), userSettings.isWiFiModeEnabled(), collectRoamingMode, roamingConfigFactory.buildScenarios(config, userSettings, null, dataCollectionEnabled), scenarioFactory.buildScenarios(config, userSettings, surveyCriterion));
        map.put("scenario_manager", roamingConfig);

        map.put("event_questionnaire_manager",
                createEventQuestionnaireConfig(config,userSettings,null,safeModeState));

        // Add ticket if enabled
        TicketParams2 ticketParams = ticketManagerFactory.buildTicketSettings(null,
                safeModeState, surveyCriterion);
        // buildTicketSettings may return null; in that case no ticket_manager key is added, and a
        // lookup for that key returns null.
        if(ticketParams != null) {
            map.put("ticket_manager", ticketParams);
        }
        map.put("applications_statistics_manager",
                createApplicationStatisticsConfig(config,
                userSettings,null,safeModeState));


        // Result
        return map;
    }

    /**
     * Null when there is no server configuration; otherwise the server portal URL, which can
     * itself be null, as the null check in buildUpdateConfig shows.
     */
    @Nullable
    private URL buildPortalUrl() {
        if (serverConfiguration == null)
            return null;

        return serverConfiguration.getConfiguration().getPortalurl();
    }

    @NonNull
    private BooleanCriterion buildResultsConfig() {
        return new BooleanCriterion(true);
    }

    /**
     * Returns -1 when no server configuration exists; otherwise returns the server campaign id.
     */
    private int buildCampaignId() {
        if (serverConfiguration == null)
            return -1;

        return serverConfiguration.getConfiguration().getCampaignid();
    }

    /**
     * Returns an empty TagValue when there is no server configuration or safe mode is not
     * DISABLED; otherwise returns the SMS enrichment enable flag and gateway.
     */
    @NonNull
    private TagValue buildSmsConfig() {
        if (serverConfiguration == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new TagValue();

        return new TagValue(serverConfiguration.getConfiguration().getSmsEnrichment().isEnable(), serverConfiguration.getConfiguration().getSmsEnrichment().getGateway());
    }

    @NonNull
    private ActiveFlagCriteria buildUserInterfaceConfig() {
        return new ActiveFlagCriteria(true);
    }

    /**
     * Returns -1 when no server configuration exists, the same sentinel buildUpdateConfig uses for
     * its version in that case.
     */
    private long buildConfigVersion() {
        if (serverConfiguration == null) return -1;

        return serverConfiguration.getConfiguration().getVersion();
    }

    @Override
    @NonNull
    public KernelConfiguration getBaseConfig() {
        return new KernelConfiguration(isLicenseActive(),
                buildLicenseState(), buildConfigVersion(), buildCampaignId(), getInterval(serverConfiguration, userSettings), createUrlPair(serverConfiguration,permissionState,customerConfiguration), buildGpsConfiguration(), buildSmsConfig(), buildManagerConfigs(), buildPortalUrl(), getClusterStatus(serverConfiguration), createAlwaysOnProbe());
    }

    /**
     * Returns the server group id, or 0 when there is no server configuration. The value is also
     * passed into each NetworkCriterion that buildSpoolerConfig builds.
     */
    public int createAlwaysOnProbe() {
        if(serverConfiguration == null) {
            return 0;
        } else {
            return serverConfiguration.getConfiguration().getGroupId();
        }
    }

    /**
     * Returns a default UrlRangeCriteria when there is no server configuration or safe mode is not
     * DISABLED. Otherwise the active flag follows report-data, and the period is 4 * 60 * 60 =
     * 14400, along with the server log level and log URL.
     */
    @NonNull
    private UrlRangeCriteria buildDebugManagerConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {

        if (configuration == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new UrlRangeCriteria();

        boolean dataCollection = userSettings.isReportDataEnabled();
        return new UrlRangeCriteria(dataCollection, 4 * 60 * 60, configuration.getConfiguration().getLoglevel(), configuration.getConfiguration().getLogurl());
    }

    @NonNull
    private RoamingCriteria buildComlinkConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {
        if (configuration == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new RoamingCriteria(false, false, 0, false, RoamingMode.OFF);

        boolean active = configuration.getConfiguration().getComlink().getInterval() > 0 && userSettings.isReportDataEnabled() && userSettings.isMessagesEnabled();
        return new RoamingCriteria(active, userSettings.isMessagesEnabled(), configuration.getConfiguration().getComlink().getInterval(), userSettings.isWiFiModeEnabled(), userSettings.isReportDataEnabledInRoaming() ? configuration.getConfiguration().getDataCollect().getRoamingMode(): RoamingMode.OFF);
    }

    /**
     * Without a server configuration the size is 100 * 1000 = 100000 and the time is 30; otherwise
     * both come from the server KPI notification settings. The Wi-Fi mode always comes from the
     * user settings. The spooler fallbacks pass null here to get these defaults.
     */
    @NonNull
    private CounterState buildKpiConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {
        if (configuration == null)
            return new CounterState(userSettings.isWiFiModeEnabled(), 100 * 1000, 30);

        return new CounterState(userSettings.isWiFiModeEnabled(), configuration.getConfiguration().getKpinotificationsize(), configuration.getConfiguration().getKpinotificationtime());
    }

    /**
     * Falls back to inactive with interval -1 when the server configuration, its boot section or
     * the boot location is missing, or safe mode is not DISABLED. Otherwise the active flag needs
     * both user location and report-data enabled, and the GPS settings come from the boot location
     * through GpsConfigHelper.
     */
    @NonNull
    private GpsFlagCriteria buildBootConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {

        if (configuration == null || configuration.getConfiguration().getBoot() == null || configuration.getConfiguration().getBoot().getLocation() == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new GpsFlagCriteria(false, -1, false, new GpsConfiguration());

        boolean active = (configuration.getConfiguration().getBoot() != null && userSettings.isLocationEnabled()) && userSettings.isReportDataEnabled();
        return new GpsFlagCriteria(active, configuration.getConfiguration().getBoot().getLocation().getInterval(), false, GpsConfigHelper.createGpsConfiguration(userSettings, configuration, configuration.getConfiguration().getBoot().getLocation().getGps()));
    }

    /**
     * There are three outcomes. With no server configuration, or safe mode not DISABLED, the
     * result is inactive with interval 15 * 60 * 1000 = 900000. With report-data off, the result
     * is inactive with interval -1. Otherwise the server spooler interval, limits, KPI values and
     * geocoding settings are used. Both fallbacks use default KPI values and an empty
     * RoamingSettings.
     */
    @NonNull
    private NetworkCriterion buildSpoolerConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {
        if (configuration == null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new NetworkCriterion(false, 15 * 60 * 1000, -1, -1, -1, buildKpiConfig(null, userSettings), new RoamingSettings(), RoamingMode.OFF, createAlwaysOnProbe());

        boolean isReportDataEnabled = userSettings.isReportDataEnabled();
        if(!isReportDataEnabled) {
            return new NetworkCriterion(
                    false,
                    -1,
                    -1,
                    -1,
                    -1,
                    buildKpiConfig(null,userSettings),
                    new RoamingSettings(),
                    RoamingMode.OFF,
                    createAlwaysOnProbe());
        }

        // The roaming mode comes from the server only when the user allows reporting in roaming,
        // otherwise it is OFF. The comlink, update and geocoding builders follow the same rule.
        return new NetworkCriterion(isReportDataEnabled, configuration.getConfiguration().getSpooler().getInterval(), configuration.getConfiguration().getSpoolerLimit().getExpirationtime(), configuration.getConfiguration().getSpoolerLimit().getMaxsizeabsolute(), configuration.getConfiguration().getSpoolerLimit().getMaxsizerelative(), buildKpiConfig(configuration, userSettings), buildGeocodingConfig(configuration, userSettings),
                userSettings.isReportDataEnabledInRoaming() ? configuration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF, createAlwaysOnProbe());
    }

    /**
     * Safe mode is not checked here. Without a server configuration the result uses interval 3600
     * and the customer folder. Its URL is the license server URL when non-null, else the customer
     * base URL. It has no transitions, version and campaign -1, log level 5 and cluster status
     * MASTER.
     */
    @NonNull
    private ClusterStatusCriteria buildUpdateConfig(@NonNull DefaultConfig customerConfiguration, @NonNull ConfigSettings userSettings, @Nullable ServerConfiguration configuration) {
        boolean updateConfigActive = userSettings.isReportDataEnabled();
        if (configuration == null) {
            return new ClusterStatusCriteria(updateConfigActive, 3600, customerConfiguration.getFolder(), permissionState.getServerUrl() != null ? permissionState.getServerUrl() : customerConfiguration.getBaseUrl(), new ArrayList<>(), -1, -1, 5, false, false, userSettings.isWiFiModeEnabled(), ClusterStatus.MASTER,RoamingMode.OFF,0,customerConfiguration.getConfigurationVersion());
        }

        // The server DQA type and portal URL are used when non-null; the customer folder and base
        // URL fill in for null values.
        String type = (configuration.getConfiguration().getDqatype() == null) ? customerConfiguration.getFolder() : configuration.getConfiguration().getDqatype();
        URL url = (configuration.getConfiguration().getPortalurl() == null) ? customerConfiguration.getBaseUrl() : configuration.getConfiguration().getPortalurl();
        return new ClusterStatusCriteria(
                updateConfigActive,
                configuration.getConfiguration().getInterval(),
                type, url,
                convertTransitions(configuration.getConfiguration().getTransitions()),
                configuration.getConfiguration().getVersion(),
                configuration.getConfiguration().getCampaignid(),
                configuration.getConfiguration().getLoglevel(),
                configuration.getConfiguration().getLicense().isLicenseActive(),
                configuration.getConfiguration().isConfurlforcehttp(),
                userSettings.isWiFiModeEnabled(),
                getClusterStatus(configuration),
                userSettings.isReportDataEnabledInRoaming() ? configuration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF,
                configuration.getConfiguration().getGroupId(), customerConfiguration.getConfigurationVersion()
        );
    }

    /**
     * Always created from the customer configuration
     */
    @NonNull
    private BooleanCriteria createClusterIdConfig(@NonNull DefaultConfig customerConfiguration) {
        return new BooleanCriteria(customerConfiguration.isHttpEncryption(),this.customerConfiguration.isKpiCompression());
    }

    /**
     * Active only when report-data, the customer best-user-techno flag and DISABLED safe mode all
     * hold at once.
     */
    @NonNull
    private FlagCriteria buildUserMetricsConfig(@NonNull DefaultConfig customerConfiguration) {
        boolean isActive = userSettings.isReportDataEnabled() && customerConfiguration.isBestUserTechno() && safeModeState.equals(SafeModeState.DISABLED);
        return new FlagCriteria(isActive);
    }

    /**
     * The fallback uses the customer folder and cluster id provider with an empty ClusterInfo.
     * Otherwise the values come from the server, and the DQA type falls back to the customer
     * folder when the server sends null.
     */
    @NonNull
    private LicenseRoamingCriteria hasAnyServiceEnabled(@Nullable ServerConfiguration serverConfiguration) {

        if(serverConfiguration==null || (!safeModeState.equals(SafeModeState.DISABLED)))
            return new LicenseRoamingCriteria(
                    false,-1,-1L,-1,false,
                    EQLicenseStateIdle.INACTIVE,
                    customerConfiguration.getFolder(),-1,null,
                    false, RoamingMode.OFF,
                    customerConfiguration.getClusterIdProvider(),
                    new ClusterInfo()
            );

        Configuration configuration = serverConfiguration.getConfiguration();

        return new LicenseRoamingCriteria(
                configuration.getBatteryProtection().isEnable(),
                configuration.getBatteryProtection().getThreshold(),
                configuration.getVersion(),
                configuration.getCampaignid(),
                configuration.getLicense().isLicenseActive(),
                configuration.getLicenseStateIdle(),
                configuration.getDqatype() !=null ? configuration.getDqatype() : customerConfiguration.getFolder(),
                configuration.getDqalastversion(),
                configuration.getDqaurl(),
                configuration.getGps().isEnable(),
                configuration.getDataCollect().getRoamingMode(),
                customerConfiguration.getClusterIdProvider(),
                new ClusterInfo(serverConfiguration.getConfiguration())
                );

    }

    /**
     * Returns empty settings when there is no server configuration or geocoding section; safe mode
     * is not checked here. Enabling needs both server geocoding and user location. The third
     * argument is the active flag of a freshly built KPI config.
     */
    @NonNull
    private RoamingSettings buildGeocodingConfig(@Nullable ServerConfiguration configuration, @NonNull ConfigSettings userSettings) {
        if (configuration == null || configuration.getConfiguration().getGps().getGeocoding() == null)
            return new RoamingSettings();

        return new RoamingSettings(configuration.getConfiguration().getGps().getGeocoding().isEnable() && userSettings.isLocationEnabled(), configuration
                .getConfiguration()
                .getGps().getGeocoding().getTimeout(), buildKpiConfig(configuration, userSettings).isActive(), configuration.getConfiguration().getSpooler().getInterval(), userSettings.isReportDataEnabledInRoaming() ? configuration.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
    }

    /**
     * The server interval is used when present. Without it, the result is 3600 when reporting is
     * enabled and -1 otherwise. For example, a null server configuration with report-data on gives
     * 3600.
     */
    public int getInterval(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings) {
        if(serverConfiguration != null) {
            return serverConfiguration.getConfiguration().getInterval();
        } else if(configSettings.isReportDataEnabled()) {
            return 3600;
        } else {
            return -1;
        }
    }

    /**
     * Appends the statistics configs after the parent's probe list, so the parent's probes keep
     * their positions at the front.
     */
    @Override
    @NonNull
    protected ArrayList<CriteriaComponent> buildProbeList(@NonNull DefaultConfig configuration, @Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings userSettings, @Nullable ProviderFilter providerFilter, @Nullable EventMapCriterion surveyMapConfig) {
        final ArrayList<CriteriaComponent> list = super.buildProbeList(configuration, serverConfiguration, userSettings, providerFilter, surveyMapConfig);
        list.addAll(eventConfigFactory.createStatisticsConfigs(dataCollectionEnabled));
        return list;
    }

    /**
     * Every provider class is accepted; both the filter argument and the class argument are
     * ignored.
     */
    @Override
    protected boolean isProviderEnabled(@Nullable ProviderFilter providerFilter, Class<? extends KpiProvider> kpiProviderClass) {
        return true;
    }
}
