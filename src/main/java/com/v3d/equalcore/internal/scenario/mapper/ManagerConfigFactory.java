/*
 * Builds the agent's kernel configuration from a customer default config, an optional server
 * configuration, device settings, a safe-mode state and a license. getBaseConfig gathers license
 * state, version, campaign id, report interval, URLs, GPS and SMS enrichment settings and a group
 * id. It also adds a map from manager name to criteria object, which buildManagerMap fills by
 * calling one small builder per manager. Many builders return an inactive or default criterion
 * when the server configuration is null or safe mode is anything but DISABLED. The scenario,
 * statistics and ticket helpers are created once in the constructor from the same inputs and
 * reused on every build.
 */
package com.v3d.equalcore.internal.scenario.mapper;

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
import com.v3d.equalcore.internal.configuration.server.model.slm.handsfree.HandsFreeParams;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.settings.CounterState;
import com.v3d.equalcore.internal.settings.RoamingSettings;
import com.v3d.equalcore.internal.settings.TagValue;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriterion;
import com.v3d.equalcore.internal.settings.ClusterInfo;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ConstantCriterion;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.scenario.criteria.DefaultInactiveCriteria;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.FlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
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
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.configmapping.GpsConfigHelper;
import com.v3d.equalcore.internal.configmapping.ServerConfigMapper;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Manager config factory 
 */
public class ManagerConfigFactory extends ServerConfigMapper 
{
	// Properties...
	@NonNull private final ConfigSettings mSettings;
	/**
	 * Null when no server configuration is available; each accessor here tests it before calling
	 * getConfiguration() and substitutes a default value.
	 */
	@Nullable private final ServerConfiguration mServerConfig;
	@NonNull private final License mLicense;
	@NonNull private final DefaultConfig mCustomerConfig;

    @NonNull private final ScenarioConfigMapper mScenarioFactory;
	@NonNull private final StatisticsConfigFactory mStatisticsConfigFactory;

	/**
	 * Any value other than DISABLED forces GPS, SMS enrichment, boot, debug, spooler, agent info,
	 * comlink, hands-free, user metrics and scenario activity into their inactive defaults.
	 */
	@NonNull private final SafeModeState safeModeState;
	/**
	 * May be null; createActivityProbe treats a null filter as allowing comlink_manager. It is
	 * also handed to the core, scenario, statistics, questionnaire and ticket builders.
	 */
	@Nullable private final ProviderFilter mProviderFilter;
	@NonNull private final TicketMerger mMerger;

    /**
     * Gates handsFreeConfig and is forwarded to scenario building and to the statistics configs
     * built in buildProbeList.
     */
    private final boolean handsFreeFeatureEnabled;
	
	/**
	 * Constructor...
	 */
	public ManagerConfigFactory(@NonNull DefaultConfig pCustomerConfig, @Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pSettings, final boolean pHandsFreeFeatureEnabled, @Nullable ProviderFilter pDirectConfigFilter, @NonNull SafeModeState pSafeModeState, @NonNull License pDataStore)
    {
    	mCustomerConfig = pCustomerConfig;
    	mServerConfig = pServerConfig;
    	mSettings = pSettings;
    	handsFreeFeatureEnabled = pHandsFreeFeatureEnabled;
    	mProviderFilter = pDirectConfigFilter;
    	safeModeState = pSafeModeState;
    	mLicense = pDataStore;

        // The helper factories receive the same server config and settings as this class, so their
        // output matches the values read here.
        mScenarioFactory = new ScenarioConfigMapper(pServerConfig, pSettings);
		mStatisticsConfigFactory = new StatisticsConfigFactory(pCustomerConfig, pServerConfig, pSettings);
		// Reads the fields rather than the parameters, so it has to stay after the field
		// assignments above or it would see nulls.
		mMerger = new TicketMerger(mServerConfig, mSettings, mLicense);
    }

	@NonNull
	private EQLicenseStateIdle createLicenseStateIdle()
    {
    	// License config
    	if (mServerConfig == null)
    	{
    		// Without a server configuration, the license idle state defaults to INACTIVE, the
    		// same value the agent info fallback uses.
    		return EQLicenseStateIdle.INACTIVE;
    	}
    	
   		return mServerConfig.getConfiguration().getLicenseStateIdle();
    }

	private boolean isLicenseActive3()
    {
    	// License config
    	if (mServerConfig == null)
    	{
    		return false;
    	}
    	
    	return mServerConfig.getConfiguration().getLicense().isLicenseActive();
    }

	private long getVersion()
    {
		// Version
    	if (mServerConfig == null)
    	{
    		// -1 marks a missing server version; campaign id below and the agent info fallback use
    		// the same -1 default.
    		return -1;
    	}
    	
    	return mServerConfig.getConfiguration().getVersion();
    }

    private int getCampaignId()
    {
		// Campaign id
    	if (mServerConfig == null)
    	{
    		return -1;
    	}
    	
    	return mServerConfig.getConfiguration().getCampaignid();
    }

	/**
	 * Each call builds a fresh KernelConfiguration and rebuilds the whole manager map. Arguments
	 * follow the constructor's order: license values, report interval, URL pair, sub-modules, then
	 * manager parameters.
	 */
	@Override
    @NonNull
	public KernelConfiguration getBaseConfig()
    {
		// Create the kernel config
		KernelConfiguration lKernelConfig = new KernelConfiguration(
				isLicenseActive3(), createLicenseStateIdle(), getVersion(), getCampaignId(), // License config
				reportInterval(mServerConfig, mSettings),
				createUrlPair(mServerConfig, mLicense, mCustomerConfig),
				gpsConfig(), smsEnrichmentConfig(), // Sub modules
				buildManagerMap(), portalUrl(), getClusterStatus(mServerConfig), createAlwaysOnProbe()); // Manager parameters
		
		// Return the kernel config
		return lKernelConfig;
	}


    /**
	 * Portal url
     */
	@Nullable
    private URL portalUrl()
    {
    	// Portal URL
    	if (mServerConfig == null)
    	{
    		return null;
    	}
    	
    	return mServerConfig.getConfiguration().getPortalurl();
    }
	
	
    /**
     * Gps configuration factory
     */
	@NonNull
    private GpsConfiguration gpsConfig()
    {
		// Gps properties
    	if ((mServerConfig == null) || (safeModeState != SafeModeState.DISABLED))
    	{
    		// No server config or active safe mode gives status 2, the value used below for a
    		// disabled server GPS, with every numeric parameter -1 and activity-type detection
    		// off.
    		return new GpsConfiguration(2, -1, -1, -1, -1, false);
    	}
    	
		// When getLocationActivityType() is null, the activity flag passed to GpsConfiguration
		// below becomes false instead of being dereferenced.
		final Gps lParamGps = mServerConfig.getConfiguration().getGps();

		// System gps is disabled
		int lLocalGpsStatus = 2;

		// The status is picked in order. Server GPS disabled gives 2. Server GPS on but device
		// location off gives 3. Both on gives 1.
		if (!lParamGps.isEnable())
		{
			lLocalGpsStatus = 2;
		} 
		else if (!mSettings.isLocationEnabled())
		{ 
			//Gps is enable, but system gps is not enable
			lLocalGpsStatus = 3;
		} 
		else
		{
			lLocalGpsStatus = 1;
		}

		// Gps configuration
		GpsConfiguration lGpsConfig = new GpsConfiguration(
				lLocalGpsStatus, 
				lParamGps.getSearchtime(), 
				lParamGps.getAccuracy(), 
				lParamGps.getMode(), 
				lParamGps.getLocationtype(), 
				lParamGps.getLocationActivityType() != null ? lParamGps.getLocationActivityType().isEnable() : false);

		return lGpsConfig;
    }


    /**
     * Sms enrichment configuration factory
     */
	@NonNull
    private TagValue smsEnrichmentConfig()
    {
    	// Missing config or safe mode yields an empty TagValue from the no-argument constructor.
    	// Otherwise the enable flag and gateway come from the server SMS enrichment section.
    	if ((mServerConfig == null) || (safeModeState != SafeModeState.DISABLED))
    	{
    		return new TagValue();
    	}

    	return new TagValue(
    			mServerConfig.getConfiguration().getSmsEnrichment().isEnable(),
    			mServerConfig.getConfiguration().getSmsEnrichment().getGateway());
    }
	
	
    /**
     * Create geocoding configuration
     * 
     * @param pConfig config
     * @param pSettings settings
     * @return geocoding configuration
     */
	@NonNull
    private RoamingSettings geocodingConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings)
    {
    	// Called only from the active branch of spoolerConfig. Default RoamingSettings are
    	// returned when the config or its geocoding section is absent.
    	if ((pConfig == null) || (pConfig.getConfiguration().getGps().getGeocoding() == null))
    	{
    		return new RoamingSettings();
    	}
    	
    	// Geocoding is on only when both the server flag and device location are on. The KPI flag
    	// comes from kpiConfig. Roaming mode stays OFF unless reporting in roaming is enabled.
    	return new RoamingSettings(
    			pConfig.getConfiguration().getGps().getGeocoding().isEnable() && pSettings.isLocationEnabled(),
    			pConfig.getConfiguration().getGps().getGeocoding().getTimeout(),
    			kpiConfig(pConfig, pSettings).isActive(),
    			pConfig.getConfiguration().getSpooler().getInterval(),
    			pSettings.isReportDataEnabledInRoaming() ? pConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
    }
    

    /**
     * Kpi probe configuration
     */
    @NonNull
	private CounterState kpiConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings)
	{
		// If there is no configuration
		if (pConfig == null)
		{
			// Set the new configuration with default values.
    		return new CounterState(pSettings.isWiFiModeEnabled(), 100000, 30);
    	}
    	
		// Create kpi configuration
    	return new CounterState(pSettings.isWiFiModeEnabled(), pConfig.getConfiguration().getKpinotificationsize(), pConfig.getConfiguration().getKpinotificationtime());
	}
    
    
    /**
     * Group id of the server configuration, 0 without configuration
     */
    public int createAlwaysOnProbe()
    {
		// Public and also called from every branch of spoolerConfig, so the spooler always carries
		// the group id, or 0 without a server configuration.
		if (mServerConfig == null)
    	{
    		return 0;
    	}

    	return mServerConfig.getConfiguration().getGroupId();
    }

    
    /*
     * BUILD MANAGER MAP
     */

	/**
     * Provider config factory
     */
	@NonNull
	private HashMap<String, Criteria2> buildManagerMap()
    {
        // Create the provider map
        HashMap<String, Criteria2> lProviderMap = new HashMap<>();
        
        // Return the "on" conditions
		lProviderMap.put("debug_manager", debugManagerConfig(mServerConfig, mSettings));
        // Each key holds one criteria object; HashMap.put replaces, so a repeated key would keep
        // only the later value.
        lProviderMap.put("boot_manager", bootManagerConfig(mServerConfig, mSettings));

		lProviderMap.put("spooler_manager", spoolerConfig(mServerConfig, mSettings));
		lProviderMap.put("device_information_manager", deviceInfoConfig());

		// These four entries are fixed and depend on neither the server config nor safe mode: dao
		// inactive, coupon matching all, results true, alerting never matching.
		lProviderMap.put("dao_manager", new DefaultInactiveCriteria());
		lProviderMap.put("coupon_manager", new MatchAllCriteria());
		lProviderMap.put("results_manager", resultsManagerConfig());
		lProviderMap.put("alerting_manager", alertingConfig());

		//User data
		lProviderMap.put("user_interface_data_manager", userInterfaceDataConfig());
        // Always false here, whatever the config, settings or safe mode.
        lProviderMap.put("data_connectivity_manager", new ImplicitActiveFlagCriteria(false));

		// Debug, boot, spooler, agent info and agent settings read mServerConfig directly, so they
		// are not gated by the license check used further down.
		lProviderMap.put("agent_info_manager", hasAnyServiceEnabled(mServerConfig));
		lProviderMap.put("agent_settings_manager", createClusterIdConfig(mCustomerConfig));
    	// Mirrors the report-data setting directly; safe mode and the server config have no effect
    	// on it.
    	lProviderMap.put("permission_manager", new ConstantCriterion(mSettings.isReportDataEnabled()));

		//Transition detection and update configuration managers
        ClusterStatusCriteria lUpdateConfigurationConfig = updateConfiguration(mCustomerConfig, mSettings, mServerConfig);
        // The same instance is also stored under transition_detection_service below, so both keys
        // share one object.
        lProviderMap.put("update_configuration_manager", lUpdateConfigurationConfig);


		// Survey-style builders get the server config only when the license is active or the
		// customer persists data in idle mode, and null otherwise. For example, with an inactive
		// license and persistDataInIdleMode false, the value is null, so comlink_manager comes out
		// inactive with interval 0 even though a server config exists.
		ServerConfiguration lSurveyDefaultParam =  isLicenseActive3() || mCustomerConfig.isPersistDataInIdleMode() ? mServerConfig : null ;

		// Built before its users because the same object is stored as survey_manager and passed to
		// the core config and ticket settings.
		EventMapCriterion lSurveyParam = createSurveyConfig(lSurveyDefaultParam, safeModeState);
		lProviderMap.put("provider_manager", createCoreConfig(mCustomerConfig, lSurveyDefaultParam, mSettings, mProviderFilter, lSurveyParam, safeModeState));

		lProviderMap.put("comlink_manager", createActivityProbe(lSurveyDefaultParam, mSettings, mProviderFilter));

		lProviderMap.put("survey_manager", lSurveyParam);
		
		
		// Scenario roaming mode is OFF unless reporting in roaming is enabled. It then takes the
		// server data-collect mode, or WIFI_ONLY without a server config. It uses the ungated
		// mServerConfig, so an inactive license does not change it.
		RoamingMode lDataRoamingMode = RoamingMode.OFF;

		if (mSettings.isReportDataEnabledInRoaming())
		{
			if (mServerConfig != null)
			{
				lDataRoamingMode = mServerConfig.getConfiguration().getDataCollect().getRoamingMode();
			}
			else
			{
				lDataRoamingMode = RoamingMode.WIFI_ONLY;
			}
		}

        // Receives the license-gated config like the other survey-style builders.
        lProviderMap.put("applications_statistics_manager", createApplicationStatisticsConfig(lSurveyDefaultParam, mSettings, mProviderFilter, safeModeState));


		//Scenario Manager
		RoamingScenarioCriterion lScenarioConfiguration = new RoamingScenarioCriterion(
				Boolean.logicalAnd(mSettings.isReportDataEnabled(), (safeModeState == SafeModeState.DISABLED)),
				mSettings.isWiFiModeEnabled(),
				lDataRoamingMode,
                mScenarioFactory.buildScenarios(lSurveyDefaultParam, mSettings, mProviderFilter, handsFreeFeatureEnabled),
				new LinkedHashMap<>());

		// The scenario criterion is active only with report data on and safe mode DISABLED. Its
		// scenarios come from mScenarioFactory using the gated config, and its last map starts
		// empty.
		lProviderMap.put("scenario_manager", lScenarioConfiguration);
		
		// Also built from the license-gated config, so it takes its no-config path without an
		// active license or idle persistence.
		lProviderMap.put("event_questionnaire_manager", createEventQuestionnaireConfig(lSurveyDefaultParam, mSettings, mProviderFilter, safeModeState));

		//User Metrics
		lProviderMap.put("user_metrics_manager", userMetricsConfig(mCustomerConfig));

		//TransitionManager
		lProviderMap.put("transition_detection_service", lUpdateConfigurationConfig);
		// Gets the gated config, so hands-free detection is off without an active license or idle
		// persistence, besides its own checks.
		lProviderMap.put("hands_free_detection_service", handsFreeConfig(lSurveyDefaultParam));

		// Ticket settings are built last from the merger and reuse the survey criterion. When the
		// merger returns null, the map has no ticket_manager key at all.
		TicketParams2 pTicketParams = mMerger.buildTicketSettings(mProviderFilter, safeModeState, lSurveyParam);
		if(pTicketParams != null){
			lProviderMap.put("ticket_manager", pTicketParams);
		}

		// Return the map
		return lProviderMap;
	}


    @NonNull
    private NeverMatchesCriteria alertingConfig()
    {
        return new NeverMatchesCriteria();
    }


	/**
	 * Neither argument is read; every provider type gets true from this override.
	 */
	@Override
	protected boolean isProviderEnabled(@Nullable ProviderFilter pDirectConfigFilter, Class<? extends KpiProvider> pProviderType)
	{
		// Always enabled
		return true;
	}


	/**
     * Return true if the results manager is activated
     * 
     * @return true if the results manager is activated
     */
	@NonNull
    private BooleanCriterion resultsManagerConfig()
    {
    	// Constant true, independent of config, settings and safe mode.
    	return new BooleanCriterion(true);
    }
    
    
    /**
     * Return the config of device information manager
     * 
     * @return Params of device information manager
     */
	@NonNull
    private StrictNeverMatchesCriteria deviceInfoConfig()
    {
    	return new StrictNeverMatchesCriteria();
    }
    
    /**
     * Boot manager config factory
     * 
     * @param pConfig config
     * @param pSettings system params
     * @return Params of boot manager
     */
	@NonNull
    private GpsFlagCriteria bootManagerConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings) {

        // If the boot, location or safe mode is disabled
        return (pConfig == null) || (pConfig.getConfiguration().getBoot() == null) || (pConfig.getConfiguration().getBoot().getLocation() == null) || (safeModeState != SafeModeState.DISABLED) ? 
        		new GpsFlagCriteria(false, -1, false, new GpsConfiguration()) : new GpsFlagCriteria(
		        		((pConfig.getConfiguration().getBoot() != null) && (pSettings.isLocationEnabled()) && (pSettings.isReportDataEnabled()) ? true : false), 
		        		pConfig.getConfiguration().getBoot().getLocation().getInterval(), 
		        		false, 
		        		GpsConfigHelper.createGpsConfiguration(pSettings, pConfig, pConfig.getConfiguration().getBoot().getLocation().getGps()));
    }
    
    /**
     * Debug manager config factory
     * 
     * @param pConfig config
     * @param pSettings system params
     * @return Params of debug manager
     */
	@NonNull
    private UrlRangeCriteria debugManagerConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings) {

		// Missing config or safe mode gives the default UrlRangeCriteria. Otherwise activity
		// follows report-data permission, with a fixed 14400 plus the server log level and log
		// URL.
		return (pConfig == null) || (safeModeState != SafeModeState.DISABLED) ? 
		        		new UrlRangeCriteria() : 
		        		new UrlRangeCriteria(
		        				pSettings.isReportDataEnabled(), //Permission enabled
	        					14400,
	        					pConfig.getConfiguration().getLoglevel(),
	        					pConfig.getConfiguration().getLogurl());
    }

    /**
     * Hands free detection config factory
     * 
     * @param pConfig config
     * @return Params of hands free detection service
     */
	@NonNull
    private HandsFreeConfig handsFreeConfig(@Nullable ServerConfiguration pConfig) {

		// Any one of four conditions gives the default: no config, no hands-free section, feature
		// flag off, or safe mode active. Otherwise both flags are true and the interval, techno
		// detail and usage duration come from the slm hands-free parameters.
		if ((pConfig == null) || (pConfig.getConfiguration().getHandsFree() == null) || !handsFreeFeatureEnabled || (safeModeState != SafeModeState.DISABLED)) {
			return new HandsFreeConfig();
		}

		final HandsFreeParams lHandsFreeParams = pConfig.getConfiguration().getHandsFree().getSlm().getHandsFreeParams();
		return new HandsFreeConfig(
				true,
				true,
				lHandsFreeParams.getInterval(),
				lHandsFreeParams.getTechnodetail(),
				lHandsFreeParams.getUsageDuration());
    }
    
    /**
     * Spooler config factory
     * 
     * @param pConfig config
     * @param pSettings system params
     * @return Params of spooler manager
     */
	@NonNull
    private NetworkCriterion spoolerConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings) {

		// There are three outcomes. With no config or safe mode, the spooler is inactive with a
		// 900000 period. With a config but report data off, it is inactive with period -1.
		// Otherwise it is active with the server interval, spooler limits, KPI, geocoding and
		// roaming mode. Both inactive branches call kpiConfig(null, ...), giving CounterState(wifi
		// flag, 100000, 30).
		return (pConfig == null) || (safeModeState != SafeModeState.DISABLED) ? 
				new NetworkCriterion(
        				false, 
        				900000, //Spooler default period - 15min  
	        			-1,
						-1,
						-1,
	        			kpiConfig(null,pSettings),
                        new RoamingSettings(),
						RoamingMode.OFF, createAlwaysOnProbe()) :
				(!pSettings.isReportDataEnabled() ? 
		        		new NetworkCriterion(
		        				false, 
		        				-1,
			        			-1,
								-1,
								-1,
			        			kpiConfig(null,pSettings),
								new RoamingSettings(),
								RoamingMode.OFF,
								createAlwaysOnProbe()) :
				new NetworkCriterion(
	        				true, 
	        				pConfig.getConfiguration().getSpooler().getInterval(), 
		        			pConfig.getConfiguration().getSpoolerLimit().getExpirationtime(),
		        			pConfig.getConfiguration().getSpoolerLimit().getMaxsizeabsolute(),
		        			pConfig.getConfiguration().getSpoolerLimit().getMaxsizerelative(),
		        			kpiConfig(pConfig, pSettings),
							geocodingConfig(pConfig, pSettings),
							pSettings.isReportDataEnabledInRoaming() ? pConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF,
							createAlwaysOnProbe()
		        		));
    }

    /**
     * Agent information manager config factory
     * 
     * @param pConfig config
     * @return Params of agent information manager
     */
	@NonNull
    private LicenseRoamingCriteria hasAnyServiceEnabled(@Nullable ServerConfiguration pConfig) {

		// The fallback sets every numeric value to -1 and the license to inactive, with the folder
		// and cluster id provider from the customer config and an empty ClusterInfo.
		if ((pConfig == null) || (safeModeState != SafeModeState.DISABLED)) {
			return new LicenseRoamingCriteria(
					false,
					-1,
					-1L,
					-1,
					false,
					EQLicenseStateIdle.INACTIVE,
					mCustomerConfig.getFolder(),
					-1,
					null,
					false,
					RoamingMode.OFF,
					mCustomerConfig.getClusterIdProvider(),
					new ClusterInfo());
		}

		final Configuration lConfiguration = pConfig.getConfiguration();
		// With a server config, a null DQA type falls back to the customer folder, and ClusterInfo
		// is built from the server Configuration.
		return new LicenseRoamingCriteria(
				lConfiguration.getBatteryProtection().isEnable(),
				lConfiguration.getBatteryProtection().getThreshold(),
				lConfiguration.getVersion(),
				lConfiguration.getCampaignid(),
				lConfiguration.getLicense().isLicenseActive(),
				lConfiguration.getLicenseStateIdle(),
				lConfiguration.getDqatype() != null ? lConfiguration.getDqatype() : mCustomerConfig.getFolder(),
				lConfiguration.getDqalastversion(),
				lConfiguration.getDqaurl(),
				lConfiguration.getGps().isEnable(),
				lConfiguration.getDataCollect().getRoamingMode(),
				mCustomerConfig.getClusterIdProvider(),
				new ClusterInfo(pConfig.getConfiguration()));
    }

    /**
     * Agent settings manager config factory
     */
	@NonNull
    private BooleanCriteria createClusterIdConfig(@NonNull DefaultConfig pCustomerConfig) {
		// The encryption flag is read from the argument and the compression flag from the field; the
		// only caller passes the same customer config.
		return new BooleanCriteria(pCustomerConfig.isHttpEncryption(), mCustomerConfig.isKpiCompression());
    }

	/**
	 * Active only when report data is enabled, the customer best-user-techno flag is set and safe
	 * mode is DISABLED; any one false gives an inactive flag.
	 */
	@NonNull
	private FlagCriteria userMetricsConfig(@NonNull DefaultConfig pCustomerConfig){
		return new FlagCriteria((mSettings.isReportDataEnabled()
				&& pCustomerConfig.isBestUserTechno()
				&& (safeModeState == SafeModeState.DISABLED)));
	}
    
    /**
     * Transition manager config factory
     * 
     * @param pCustomerConfig customer config
     * @param pSettings system params
     * @param pConfig config
     * @return Params of update configuration manager
     */
	@NonNull
    private ClusterStatusCriteria updateConfiguration(@NonNull DefaultConfig pCustomerConfig, @NonNull ConfigSettings pSettings, @Nullable ServerConfiguration pConfig) {
		// Activation follows the report-data setting in both branches below; safe mode is not
		// consulted here.
		boolean lGeneralActivation = pSettings.isReportDataEnabled();
    	// Without a server config the defaults are interval 3600, empty transitions, version and
    	// campaign -1, a fixed 5, license check false, MASTER status and group 0. The URL prefers
    	// the license server URL and falls back to the customer base URL.
    	if (pConfig == null) {
			return new ClusterStatusCriteria(
        				lGeneralActivation,
        				3600,
        				pCustomerConfig.getFolder(), 
						mLicense.getServerUrl() != null ? mLicense.getServerUrl() : pCustomerConfig.getBaseUrl(), 
        				new ArrayList<>(), -1, -1, 5, 
        				false,   //License check
	        			false, pSettings.isWiFiModeEnabled(),
						ClusterStatus.MASTER, RoamingMode.OFF, 0, 
						pCustomerConfig.getConfigurationVersion());
    			
    	}
		// The server DQA type and portal URL each fall back to the customer folder and base URL
		// when the server leaves them null.
		final String cConfigurationType = pConfig.getConfiguration().getDqatype() == null ? pCustomerConfig.getFolder() : pConfig.getConfiguration().getDqatype();
		final URL cPortalUrl = pConfig.getConfiguration().getPortalurl() == null ? pCustomerConfig.getBaseUrl() : pConfig.getConfiguration().getPortalurl();

		// Cluster status comes from getClusterStatus on the same config. Roaming mode is OFF
		// unless reporting in roaming is enabled.
		return new ClusterStatusCriteria(
				lGeneralActivation,
				pConfig.getConfiguration().getInterval(),
				cConfigurationType,
				cPortalUrl,
				convertTransitions(pConfig.getConfiguration().getTransitions()),
				pConfig.getConfiguration().getVersion(),
				pConfig.getConfiguration().getCampaignid(),
				pConfig.getConfiguration().getLoglevel(),
				pConfig.getConfiguration().getLicense().isLicenseActive(),
				pConfig.getConfiguration().isConfurlforcehttp(),
				pSettings.isWiFiModeEnabled(),
				getClusterStatus(pConfig),
				pSettings.isReportDataEnabledInRoaming() ? pConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF,
				pConfig.getConfiguration().getGroupId(),
				pCustomerConfig.getConfigurationVersion()
		);
    	
    }
    
    
    /**
     * User interface data manager config factory
     */
	@NonNull
    private ActiveFlagCriteria userInterfaceDataConfig() {
    	//Always on
        return new ActiveFlagCriteria(true);
    }

    /**
     * Comlink config factory
     */
	@NonNull
    private RoamingCriteria createActivityProbe(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings, @Nullable ProviderFilter pDirectConfigFilter) {

		// Comlink is active only when the server interval is positive, data reporting and messages
		// are both enabled, and the filter, if any, allows "comlink_manager". Safe mode or no config
		// always yields an inactive criterion with interval 0.
		return (pConfig == null) || (safeModeState != SafeModeState.DISABLED) ?
				new RoamingCriteria(
						false,
                        false,
						0,
						false,
						RoamingMode.OFF)  :
				new RoamingCriteria(
						((pConfig.getConfiguration().getComlink().getInterval() > 0) &&
		        			(pSettings.isReportDataEnabled()) && (pSettings.isMessagesEnabled()) && ((pDirectConfigFilter == null) || pDirectConfigFilter.isManagerAllowed("comlink_manager"))),
                        pSettings.isMessagesEnabled(),
	        			pConfig.getConfiguration().getComlink().getInterval(),
	        			pSettings.isWiFiModeEnabled(),
	        			pSettings.isReportDataEnabledInRoaming() ? pConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF
	        	);
	}

	/**
	 * Get period from server or default
	 * 
	 * @param pConfig : server configuration
	 * @param pSettings : config settings
	 * @return Period by default
	 */
	public int reportInterval(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings)
	{
		// If config is not null
		if (pConfig != null)
		{
			// Return interval from config
			return pConfig.getConfiguration().getInterval();
		}
		// Else
		else
		{
			// If report data is enabled
			if (pSettings.isReportDataEnabled())
			{
				// Return default report interval
				return 3600;
			}
			else
			{
				// Return -1
				return -1;
			}
		}
	}

	// Adds the statistics configurations to the default probe list
	@Override
	@NonNull
	protected ArrayList<CriteriaComponent> buildProbeList(@NonNull DefaultConfig pDefaultConfig, @Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings, @Nullable ProviderFilter pProviders, @Nullable EventMapCriterion pSurvey) {

        // The statistics criteria are appended after the base list, so they always come last. Each
        // call builds new ones from mStatisticsConfigFactory.
        ArrayList<CriteriaComponent> lGlobalList = super.buildProbeList(pDefaultConfig, pConfig, pSettings, pProviders, pSurvey);
        final ArrayList<? extends CriteriaComponent> lStatisticsConfig = mStatisticsConfigFactory.createStatisticsConfigs(handsFreeFeatureEnabled);
        lGlobalList.addAll(lStatisticsConfig);

		return lGlobalList ;
	}
}
