/*
 * Translates a parsed server configuration, together with local settings, a default configuration,
 * a provider filter and a safe-mode state, into the kernel's criteria and configuration objects.
 * The static buildConfiguration path turns the top-level section and its sorted transitions into a
 * ClusterStatusCriteria. The instance methods build the collection components, URLs,
 * questionnaire, application-statistics and survey settings. Most component factories follow one
 * pattern: with a server configuration they compute an enabled flag from local reporting, the
 * subclass's isProviderEnabled answer for one KPI provider class, and whether any service is
 * enabled; without one they fall back to the component's no-argument default. The class declares
 * no fields, so its methods share no state and need no particular call order; subclasses must
 * implement isProviderEnabled and getBaseConfig.
 */
package com.v3d.equalcore.internal.configmapping;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.Transition;
import com.v3d.equalcore.internal.configuration.server.model.TransitionFilter;
import com.v3d.equalcore.internal.configuration.server.model.Transitions;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaire;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTrigger;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTriggerParameter;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsParameters;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsRegex;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsServices;
import com.v3d.equalcore.internal.configuration.server.model.survey.Answer;
import com.v3d.equalcore.internal.configuration.server.model.survey.Question;
import com.v3d.equalcore.internal.configuration.server.model.survey.Survey;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.settings.UrlPair;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scenario.criteria.group.element.DateElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;
import com.v3d.equalcore.internal.scenario.criteria.group.element.TextElement;
import com.v3d.equalcore.internal.report.payload.ReportLabel;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.report.batch.TraceRecord;
import com.v3d.equalcore.internal.criteria.BackgroundCriteria;
import com.v3d.equalcore.internal.criteria.AirplaneModeCriteria;
import com.v3d.equalcore.internal.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.criteria.CellularCriteria;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.criteria.Criteria2;
import com.v3d.equalcore.internal.criteria.ClusterCriteria;
import com.v3d.equalcore.internal.criteria.RoamingAllowedCriteria;
import com.v3d.equalcore.internal.criteria.NameListCriteria;
import com.v3d.equalcore.internal.criteria.PowerSaveCriteria;
import com.v3d.equalcore.internal.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.criteria.ScreenOnCriteria;
import com.v3d.equalcore.internal.criteria.RoamingConfig;
import com.v3d.equalcore.internal.kpi.cell.CellGroup;
import com.v3d.equalcore.internal.kpi.cell.CellIdentity;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;
import com.v3d.equalcore.internal.provider.impl.device.DeviceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.locationservice.activity.ActivityKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.SimKpiProvider;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiProvider;
import com.v3d.equalcore.internal.provider.status.GpsProvider;
import com.v3d.equalcore.internal.provider.status.NetworkKpiProvider;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.provider.status.battery.BatteryProvider;
import com.v3d.equalcore.internal.provider.radio.RadioProvider;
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

/**
 * Abstract class mapping the server configuration to the kernel configuration objects
 */
public abstract class ServerConfigMapper {

    /**
     * Subclasses supply the base KernelConfiguration; the mapping methods below take all their
     * inputs as parameters and do not read it.
     */
    public abstract KernelConfiguration getBaseConfig();

    /**
     * @param configuration Server configuration
     * @return Core configuration
     */
    @NonNull
    public static ClusterStatusCriteria buildConfiguration(@NonNull ServerConfiguration configuration) {

        // Each nested section getter is dereferenced without a null check, so if the license,
        // data-collect or transitions section comes back null this throws NullPointerException.
        // The literal true, false and -1 arguments are passed unchanged for every server
        // configuration.
        return new ClusterStatusCriteria(true,
                configuration.getConfiguration().getInterval(),
                configuration.getConfiguration().getDqatype(),
                configuration.getConfiguration().getPortalurl(),
                convertTransitions(configuration.getConfiguration().getTransitions()),
                configuration.getConfiguration().getVersion(),
                configuration.getConfiguration().getCampaignid(),
                configuration.getConfiguration().getLoglevel(),
                configuration.getConfiguration().getLicense().isLicenseActive(),
                configuration.getConfiguration().isConfurlforcehttp(),
                false,
                configuration.getConfiguration().getClusterStatus(),
                configuration.getConfiguration().getDataCollect().getRoamingMode(),
                configuration.getConfiguration().getGroupId(),
                -1);
    }

    /**
     * Sorts the transitions and maps each of them to a {@link ReportBatch}
     *
     * @param configuration Transitions
     * @return List of {@link ReportBatch}
     */
    @NonNull
    public static List<ReportBatch> convertTransitions(@NonNull Transitions configuration) {
        // Sorts in place by the natural ordering Transition implements, before anything is mapped;
        // the loop below reads getTransitionsList again and emits one ReportBatch per entry in
        // that sequence.
        Collections.sort(configuration.getTransitionsList());
        // Presized to the transition count, since each transition yields exactly one batch.
        List<ReportBatch> list = new ArrayList<>(configuration.getTransitionsList().size());

        for (Transition transition : configuration.getTransitionsList()) {
            list.add(convertTransition(transition));
        }

        return list;
    }


    /**
     * Transform {@link Transition} into {@link ReportBatch}
     *
     * @param transition {@link Transition}
     * @return {@link ReportBatch}
     */
    @NonNull
    protected static ReportBatch convertTransition(@NonNull Transition transition) {
        // The batch keeps the transition's id and its filters as converted by convertFilters,
        // where null filters are dropped.
        return new ReportBatch(transition.getId(), convertFilters(transition.getTransitionFilters()));
    }

    /**
     * @param transition List
     * @return List
     */
    @NonNull
    protected static List<TraceRecord> convertFilters(@NonNull List<TransitionFilter> transition) {
        // Capacity matches the input, but null filters are skipped below, so the returned list can
        // be shorter; for three filters with one null the result holds two records in their
        // original order.
        List<TraceRecord> sampleRecord = new ArrayList<>(transition.size());

        for (TransitionFilter transitionFilter : transition) {
            if (transitionFilter != null) {
                // Each record copies type, values, operator and the reverse flag field by field,
                // in that argument order.
                sampleRecord.add(new TraceRecord(transitionFilter.getType(),
                        transitionFilter.getValues(),
                        transitionFilter.getOperator(),
                        transitionFilter.isReverseFilter()));
            }
        }

        return sampleRecord;
    }


    /**
     * @param value ProviderFilter
     * @param providerClass KpiProvider
     * @return boolean
     */
    protected abstract boolean isProviderEnabled(@Nullable ProviderFilter value, Class<? extends KpiProvider> providerClass);

    /**
     * @param serverConfiguration ServerConfiguration
     * @return boolean
     */
    private boolean hasAnyServiceEnabled(@NonNull ServerConfiguration serverConfiguration) {
        // Delegates to the configuration's own check; the phone, roaming, cell, SIM, battery,
        // device, Wi-Fi, connection and activity factories AND this into their enabled flag, while
        // the GPS, always-enabled and gateway entries do not use it.
        return serverConfiguration.hasOneServiceEnabled();
    }

    /**
     * @param serverConfiguration ServerConfiguration
     * @return Cluster status of the server configuration, MASTER if there is none
     */
    @NonNull
    protected ClusterStatus getClusterStatus(@Nullable ServerConfiguration serverConfiguration) {
        // A missing configuration is reported as MASTER rather than null, so callers can use the
        // result without a null check.
        if (serverConfiguration != null) {
            return serverConfiguration.getConfiguration().getClusterStatus();
        }
        return ClusterStatus.MASTER;
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return BackgroundCriteria
     */
    @NonNull
    private BackgroundCriteria createPhoneProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        // The && chain short-circuits left to right: when local data reporting is off, neither the
        // subclass's isProviderEnabled nor the service check runs. Example: reporting on and
        // NetworkKpiProvider allowed, but no service enabled, gives a disabled BackgroundCriteria.
        if (serverConfig != null) {
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, NetworkKpiProvider.class) && hasAnyServiceEnabled(serverConfig);
            return new BackgroundCriteria(bConnected);
        }
        // Without a server configuration the no-argument constructor decides the defaults.
        return new BackgroundCriteria();
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return Criteria2
     */
    @NonNull
    private Criteria2 createRoamingProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // The provider checked here is RadioProvider and the component produced is a
            // ScreenOnCriteria; the flag follows the same three-part AND as the other probes.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, RadioProvider.class) && hasAnyServiceEnabled(serverConfig);
            return new ScreenOnCriteria(bConnected);
        }
        return new ScreenOnCriteria();
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return CellularCriteria
     */
    @NonNull
    private CellularCriteria createCellProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Same three-part condition, checked against ScreenKpiProvider, producing a
            // CellularCriteria.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, ScreenKpiProvider.class) && hasAnyServiceEnabled(serverConfig);
            return new CellularCriteria(bConnected);
        }
        return new CellularCriteria();
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return PowerSaveCriteria
     */
    @NonNull
    private PowerSaveCriteria createSimProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Same three-part condition, checked against SimKpiProvider, producing a
            // PowerSaveCriteria.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, SimKpiProvider.class) && hasAnyServiceEnabled(serverConfig);
            return new PowerSaveCriteria(bConnected);
        }
        return new PowerSaveCriteria();
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return AirplaneModeCriteria
     */
    @NonNull
    private AirplaneModeCriteria createBatteryProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Same three-part condition, checked against BatteryProvider, producing an
            // AirplaneModeCriteria.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, BatteryProvider.class) && hasAnyServiceEnabled(serverConfig);
            return new AirplaneModeCriteria(bConnected);
        }
        return new AirplaneModeCriteria();
    }

    /**
     * @return RoamingAllowedCriteria, always enabled
     */
    @NonNull
    private RoamingAllowedCriteria createEnabledProbe() {
        // Takes no inputs, so this component is enabled even with no server configuration,
        // reporting off or safe mode active.
        return new RoamingAllowedCriteria(true);
    }

    /**
     * @param defaultConfig DefaultConfig
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return ClusterCriteria
     */
    @NonNull
    private ClusterCriteria createDeviceProbe(@NonNull DefaultConfig defaultConfig, @Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        // Read before the null check because both branches can fall back to the default folder as
        // the DQA type.
        String defaultDqaType = defaultConfig.getFolder();
        if (serverConfig != null) {
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, DeviceKpiProvider.class) && hasAnyServiceEnabled(serverConfig);
            ClusterIdProvider clusterIdProvider = defaultConfig.getClusterIdProvider();
            long version = serverConfig.getConfiguration().getVersion();
            // The server DQA type wins over the default one
            String dqaType = serverConfig.getConfiguration().getDqatype() != null ? serverConfig.getConfiguration().getDqatype() : defaultDqaType;
            // The reporting flag is also passed on its own as the last argument, so the component
            // still sees it when the provider filter or service check has turned bConnected off.
            return new ClusterCriteria(bConnected, version, dqaType, clusterIdProvider, configSettings.isReportDataEnabled());
        }
        // Without a server configuration the component is disabled with version -1 and the default
        // folder as DQA type, yet still receives the cluster id provider and the local reporting
        // flag.
        return new ClusterCriteria(false, -1L, defaultDqaType, defaultConfig.getClusterIdProvider(), configSettings.isReportDataEnabled());
    }

    /**
     * @param defaultConfig DefaultConfig
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return RoamingConfig
     */
    @NonNull
    private RoamingConfig createWifiProbe(@NonNull DefaultConfig defaultConfig, @Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Same three-part condition, checked against WifiProvider.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, WifiProvider.class) && hasAnyServiceEnabled(serverConfig);
            // The second argument is true only when the server's Wi-Fi section flags an internet
            // service provider and the default config's isHiddenDisableIP is false; server flag
            // true with isHiddenDisableIP true gives false. Roaming mode comes from the server
            // only when local reporting in roaming is enabled, otherwise OFF, so the local setting
            // can switch roaming off but never turns it on when the server says OFF.
            return new RoamingConfig(bConnected,
                    serverConfig.getConfiguration().getWifi().isInternetServiceProvider() && !defaultConfig.isHiddenDisableIP(),
                    configSettings.isWiFiModeEnabled(),
                    configSettings.isReportDataEnabledInRoaming() ? serverConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
        }
        return new RoamingConfig();
    }

    /**
     * @param default_config DefaultConfig
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @param eventQuestionnaireConfig EventMapCriterion
     * @param safeMode SafeModeState
     * @return ComponentCriteria
     */
    @NonNull
    protected ComponentCriteria createCoreConfig(@NonNull DefaultConfig default_config,
                                            @Nullable ServerConfiguration serverConfig,
                                            @NonNull ConfigSettings configSettings,
                                            @Nullable ProviderFilter provider,
                                            @Nullable EventMapCriterion eventQuestionnaireConfig,
                                            @NonNull SafeModeState safeMode) {

        boolean isConnected;
        if (serverConfig != null) {
            // Unlike the probe factories, this flag ignores the provider filter and service
            // checks: it needs a server configuration, local reporting on and safe mode DISABLED,
            // and any other safe-mode state turns the whole component off.
            isConnected = configSettings.isReportDataEnabled() && safeMode.equals(SafeModeState.DISABLED);
        } else {
            isConnected = false;
        }

        // The probe list is built in every case, including a null server configuration, where each
        // factory returns its default.
        return new ComponentCriteria(isConnected,
                buildProbeList(default_config, serverConfig, configSettings, provider, eventQuestionnaireConfig));
    }

    @NonNull
    private NameListCriteria createClusterIdConfig(@NonNull DefaultConfig defaultConfig) {

        // Uses only the default configuration's gateway list, so this entry is identical whether
        // or not a server configuration exists.
        return new NameListCriteria(defaultConfig.getGateways());

    }
    

    @NonNull
    protected ArrayList<CriteriaComponent> buildProbeList(@NonNull DefaultConfig default_config,
                                                  @Nullable ServerConfiguration serverConfig,
                                                  @NonNull ConfigSettings configSettings,
                                                  @Nullable ProviderFilter provider,
                                                  @Nullable EventMapCriterion eventQuestionnaireConfig) {
        // Appends twelve components in a fixed order, one per factory; the factories read the same
        // inputs and none uses another's result, so reordering these calls changes only the
        // positions in the returned list.
        ArrayList<CriteriaComponent> probes = new ArrayList<>();
        probes.add(createRoamingProbe(serverConfig, configSettings, provider));
        probes.add(createWifiProbe(default_config, serverConfig, configSettings, provider));
        probes.add(createPhoneProbe(serverConfig, configSettings, provider));
        probes.add(createBatteryProbe(serverConfig, configSettings, provider));
        probes.add(createDeviceProbe(default_config, serverConfig, configSettings, provider));
        probes.add(createSimProbe(serverConfig, configSettings, provider));
        probes.add(createCellProbe(serverConfig, configSettings, provider));
        probes.add(createEnabledProbe());
        probes.add(createConnectionProbe(default_config, serverConfig, configSettings, provider));
        probes.add(createActivityProbe(serverConfig, configSettings, provider));
        probes.add(createGpsProbe(serverConfig, configSettings, provider));
        probes.add(createClusterIdConfig(default_config));
        return probes;
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return CountCriteria
     */
    @NonNull
    private CountCriteria createGpsProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Unlike most probes this one skips the any-service check and also requires location
            // to be enabled locally; the server side can enable it either through the GPS
            // section's enable flag or when getGpsStatus equals 0x01. Example: GPS section
            // disabled but status 0x01, with reporting and location on and GpsProvider allowed,
            // gives an enabled component.
            boolean bConnected = configSettings.isReportDataEnabled() && configSettings.isLocationEnabled() && isProviderEnabled(provider, GpsProvider.class) && (serverConfig.getConfiguration().getGps().isEnable() || serverConfig.getConfiguration().getGpsStatus() == 0x01);
            // The GPS mode value is what the component receives as its interval argument.
            int interval = serverConfig.getConfiguration().getGps().getMode();
            return new CountCriteria(bConnected, interval);
        }
        return new CountCriteria();
    }

    /**
     * @param collectBuilder DefaultConfig
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return RoamingCriteria
     */
    @NonNull
    private RoamingCriteria createConnectionProbe(@NonNull DefaultConfig collectBuilder, @Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Same three-part condition, checked against ConnectionProvider.
            boolean bConnected = configSettings.isReportDataEnabled() && isProviderEnabled(provider, ConnectionProvider.class) && hasAnyServiceEnabled(serverConfig);

            // Argument order differs from the Wi-Fi probe: local Wi-Fi mode comes second, the
            // ISP-and-not-hidden flag third, and the fourth is only the negated hidden-disable-IP
            // flag, so it stays true even when the server's ISP flag is off. Roaming mode follows
            // the same local override rule as the Wi-Fi probe.
            return new RoamingCriteria(bConnected,
                    configSettings.isWiFiModeEnabled(),
                    serverConfig.getConfiguration().getWifi().isInternetServiceProvider() && !collectBuilder.isHiddenDisableIP(),
                    !collectBuilder.isHiddenDisableIP(),
                    configSettings.isReportDataEnabledInRoaming() ? serverConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
        }
        return new RoamingCriteria();
    }

    /**
     * @param serverConfig ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @return BooleanCriteria
     */
    @NonNull
    private BooleanCriteria createActivityProbe(@Nullable ServerConfiguration serverConfig, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider) {
        if (serverConfig != null) {
            // Needs local location enabled on top of the usual three checks, then a non-null
            // location activity type whose isEnable is true; the null test comes first, so a
            // missing activity type yields false rather than a NullPointerException.
            boolean bConnected = configSettings.isReportDataEnabled() && configSettings.isLocationEnabled() && isProviderEnabled(provider, ActivityKpiProvider.class) && hasAnyServiceEnabled(serverConfig) && serverConfig.getConfiguration().getGps().getLocationActivityType() != null && serverConfig.getConfiguration().getGps().getLocationActivityType().isEnable();
            return new BooleanCriteria(bConnected);
        }
        // Explicitly disabled here instead of relying on a no-argument default.
        return new BooleanCriteria(false);
    }


    /**
     * @param serverConfiguration ServerConfiguration
     * @param license License
     * @param defaultConfig DefaultConfig
     * @return UrlPair
     */
    @NonNull
    protected UrlPair createUrlPair(@Nullable ServerConfiguration serverConfiguration, @NonNull License license, @NonNull DefaultConfig defaultConfig) {
        URL logUrl;
        // The log URL only ever comes from the server configuration, null otherwise, and is
        // attached to whichever base URL wins below.
        if (serverConfiguration == null) {
            logUrl = null;
        } else {
            logUrl = serverConfiguration.getConfiguration().getLogurl();
        }

        // Base URL precedence is server portal URL, then the license's server URL, then the
        // default config's base URL. Example: server configuration present with a null portal URL
        // and a license URL set gives the license URL paired with the server's log URL.
        if (serverConfiguration != null && serverConfiguration.getConfiguration().getPortalurl() != null) {
            return new UrlPair(serverConfiguration.getConfiguration().getPortalurl(), logUrl);
        } else if (license.getServerUrl() != null) {
            return new UrlPair(license.getServerUrl(), logUrl);
        } else {
            return new UrlPair(defaultConfig.getBaseUrl(), logUrl);
        }
    }

    /**
     * @param eventQuestionnaireRestServerConfig ArrayList
     * @param maxSurveys int
     * @param configSettings ConfigSettings
     * @return ArrayList
     */
    @NonNull
    private ArrayList<CriteriaGroup> convertEventQuestionnaires(ArrayList<EventQuestionnaire> eventQuestionnaireRestServerConfig, int maxSurveys, @NonNull ConfigSettings configSettings) {
        // Presized to the input but left empty when local reporting is off, so callers get an
        // empty list rather than null.
        ArrayList<CriteriaGroup> eventQuestionnaireCoreConfig = new ArrayList<>(eventQuestionnaireRestServerConfig.size());

        if(configSettings.isReportDataEnabled()) {
            for (EventQuestionnaire eventQuestionnaire : eventQuestionnaireRestServerConfig) {
                // Every group gets the same maxSurveys cap from the questionnaires section, plus
                // its triggers converted by convertTriggers.
                eventQuestionnaireCoreConfig.add(new CriteriaGroup(eventQuestionnaire.getIdentifier(),
                        eventQuestionnaire.getSurveyId(),
                        eventQuestionnaire.getRedisplayDelay(),
                        eventQuestionnaire.getValidityDuration(),
                        maxSurveys,
                        convertTriggers(eventQuestionnaire.getEventQuestionnaireTriggers())));
            }
        }
        return eventQuestionnaireCoreConfig;

    }

    /**
     * @param triggers ArrayList
     * @return ArrayList
     */
    @NonNull
    private ArrayList<Element2> convertTriggers(ArrayList<EventQuestionnaireTrigger> triggers) {
        // Triggers with a null type, or a type other than the three handled below, add nothing, so
        // the result can be shorter than the input.
        ArrayList<Element2> elements = new ArrayList<>(triggers.size());

        for (EventQuestionnaireTrigger trigger : triggers) {
            if (trigger.getType() != null) {
                // Parameters are looked up by their type string; absent keys fall back to the
                // defaults set in each case.
                Map<String, ReportLabel> parameters = convertTriggerParameters(trigger.getEventQuestionnaireTriggerParameters());
                switch (trigger.getType()){
                    case "date_time" :
                        Date openDate = null;
                        if(parameters.containsKey("date_time")){
                            String dateString = parameters.get("date_time").getValue();
                            // A new formatter per trigger, using the device default locale and, as
                            // SimpleDateFormat does unless told otherwise, the default time zone;
                            // the text must match the yyyy-MM-dd'T'HH:mm pattern.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
                            try {
                                // A parse failure is swallowed and openDate stays null, so a
                                // missing or malformed date still yields a DateElement, built with
                                // null.
                                openDate = sdf.parse(dateString);
                            } catch (ParseException ignored) {
                            }
                        }
                        elements.add(new DateElement(openDate));
                        break;
                    case "application_usage_duration":
                        // Defaults when the parameters are absent: empty application name, no
                        // history and a minimum of 0.
                        String appId = "";
                        if(parameters.containsKey("application_name")){
                            appId = parameters.get("application_name").getValue();
                        }

                        // History is on only when use_history_data is present and parses to the
                        // integer 1; "0" gives false, while a non-numeric value makes
                        // Integer.parseInt throw NumberFormatException, which nothing here
                        // catches, so it leaves convertTriggers.
                        boolean history = parameters.containsKey("use_history_data") && (Integer.parseInt(parameters.get("use_history_data").getValue()) == 1);

                        int min = 0;
                        if(parameters.containsKey("minimum_application_usage_time")){
                            // Same parse rule: a non-numeric minimum throws NumberFormatException
                            // out of this method.
                            min = Integer.parseInt(parameters.get("minimum_application_usage_time").getValue());
                        }

                        // Example: application_name set, use_history_data "1" and
                        // minimum_application_usage_time "30" give a TextElement with that name,
                        // history true and 30.
                        elements.add(new TextElement(appId, history, min));
                        break;
                    case "application_usage_launches":
                        // Same shape as the duration case, but reads
                        // minimum_application_usage_launches and builds a NamedElement.
                        String appIdOpen = "";
                        if(parameters.containsKey("application_name")){
                            appIdOpen = parameters.get("application_name").getValue();
                        }

                        boolean historyOpen = parameters.containsKey("use_history_data")  && (Integer.parseInt(parameters.get("use_history_data").getValue()) == 1);

                        int minOpen = 0;
                        if(parameters.containsKey("minimum_application_usage_launches")){
                            minOpen = Integer.parseInt(parameters.get("minimum_application_usage_launches").getValue());
                        }

                        elements.add(new NamedElement(appIdOpen, historyOpen , minOpen));
                        break;
                }

            }
        }
        return elements;
    }

    /**
     * @param parameters ArrayList
     * @return HashMap
     */
    @NonNull
    private Map<String, ReportLabel> convertTriggerParameters(ArrayList<EventQuestionnaireTriggerParameter> parameters) {
        // Keyed by parameter type; parameters with a null type are skipped, and a repeated type
        // keeps the value of its last occurrence because HashMap.put replaces the earlier one.
        Map<String, ReportLabel> label = new HashMap<>(parameters.size());

        for (EventQuestionnaireTriggerParameter parameter : parameters) {
            if (parameter.getType() != null)
                label.put(parameter.getType(), new ReportLabel(parameter.getValue()));
        }

        return label;
    }

    /**
     * @param serverConfiguration ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @param safeModeState SafeModeState
     * @return RankedCriteria
     */
    @NonNull
    protected RankedCriteria createEventQuestionnaireConfig(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider, @NonNull SafeModeState safeModeState) {
        // Returns a disabled, empty result unless a server configuration with a questionnaires
        // section exists and safe mode is DISABLED.
        if (serverConfiguration != null && serverConfiguration.getConfiguration().getEventQuestionnaires() != null && safeModeState.equals(SafeModeState.DISABLED)) {
            // A null provider filter counts as allowing the questionnaire manager; connected also
            // needs local reporting and at least one questionnaire.
            boolean connected = configSettings.isReportDataEnabled() && (provider==null || provider.isManagerAllowed("event_questionnaire_manager")) && serverConfiguration.getConfiguration().getEventQuestionnaires().getEventQuestionnaires().size() > 0;
            int maxSurveys = serverConfiguration.getConfiguration().getEventQuestionnaires().getMaximumSurvey();
            // Groups are converted even when connected is false, for example when the provider
            // filter refuses the manager; with reporting off the list is empty.
            return new RankedCriteria(connected, maxSurveys, convertEventQuestionnaires(serverConfiguration.getConfiguration().getEventQuestionnaires().getEventQuestionnaires(), maxSurveys, configSettings));
        }
        // This fallback passes null instead of a group list, unlike the empty list produced above.
        return new RankedCriteria(false, 0, null);
    }

    /**
     * @param serverConfiguration ServerConfiguration
     * @param configSettings ConfigSettings
     * @param provider ProviderFilter
     * @param safeModeState SafeModeState
     * @return CallConfig
     */
    protected CallConfig createApplicationStatisticsConfig(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings configSettings, @Nullable ProviderFilter provider, @NonNull SafeModeState safeModeState) {
        // Same gate as questionnaires: a server configuration, an application statistics section
        // and safe mode DISABLED; otherwise the no-argument CallConfig is returned.
        if (serverConfiguration != null && serverConfiguration.getConfiguration().getApplicationStatistics() != null && safeModeState.equals(SafeModeState.DISABLED)) {
            // A null provider filter again means the manager is allowed; there is no
            // provider-class or any-service check here.
            boolean connected = configSettings.isReportDataEnabled() && (provider==null || provider.isManagerAllowed("applications_statistics_manager"));
            // Defaults used when the parameters section is absent: interval 3600, mode 0 and no
            // regexes.
            int interval = 3600;
            int mode = 0;
            int volumeOthers = 0;
            int usageOthers = 0;
            int throughputOthers = 0;
            boolean hasVolume = false;
            boolean hasUsage = false;
            boolean hasThroughput = false;
            ArrayList<String> referenceMapping = new ArrayList<>();
            // getSlm() is dereferenced directly, so if it returns null this throws
            // NullPointerException; only the parameters and services sections below are
            // null-checked.
            ApplicationStatisticsParameters parameters = serverConfiguration.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsParameters();
            ApplicationStatisticsServices services = serverConfiguration.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsServices();

            if(parameters != null) {
                interval = parameters.getInterval();
                mode = parameters.getMonitoringConditions();
                // Regex strings are collected in the order given.
                for(ApplicationStatisticsRegex regex : parameters.getApplicationStatisticsRegex()){
                    referenceMapping.add(regex.getRegex());
                }
            }

            if(services != null) {
                // Each of volume, usage and throughput is enabled by its mere presence, with its
                // others value copied, or 0 when absent. Example: only a volume section with
                // others 5 gives hasVolume true, volumeOthers 5, and false and 0 for the other
                // two.
                hasVolume = services.getApplicationStatisticsVolume() != null;
                volumeOthers = (services.getApplicationStatisticsVolume() != null)?services.getApplicationStatisticsVolume().getOthers():0;
                hasUsage = services.getApplicationStatisticsUsage() != null;
                usageOthers = (services.getApplicationStatisticsUsage() != null)?services.getApplicationStatisticsUsage().getOthers():0;
                hasThroughput = services.getApplicationStatisticsThroughput() != null;
                throughputOthers = (services.getApplicationStatisticsThroughput() != null)?services.getApplicationStatisticsThroughput().getOthers():0;
            }

            // The raw mode integer is converted by CallConfig.parseMode; the campaign id is taken
            // from the server configuration.
            return new CallConfig(connected, interval, CallConfig.parseMode(mode), volumeOthers, usageOthers, throughputOthers, hasVolume, hasUsage, hasThroughput, referenceMapping, serverConfiguration.getConfiguration().getCampaignid());
        }

        return new CallConfig();
    }

    /**
     * @param serverConfiguration ServerConfiguration
     * @param safeModeState SafeModeState
     * @return EventMapCriterion
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    protected EventMapCriterion createSurveyConfig(@Nullable ServerConfiguration serverConfiguration, @NonNull SafeModeState safeModeState) {
        // Surveys are mapped only with a server configuration and safe mode DISABLED; getSurveys()
        // is dereferenced without a null check.
        if (serverConfiguration != null && safeModeState.equals(SafeModeState.DISABLED)) {
            return new EventMapCriterion(convertSurveys(serverConfiguration.getConfiguration().getSurveys().getSurvey()));
        }
        // The fallback is an empty map rather than null; @SuppressLint silences Android lint's
        // suggestion to use SparseArray for Integer-keyed maps.
        return new EventMapCriterion(new HashMap<Integer, CellSnapshot>(0));
    }

    /**
     * @param serverSurveys List
     * @return HashMap
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    private HashMap<Integer, CellSnapshot> convertSurveys(@NonNull List<Survey> serverSurveys) {
        // Keyed by survey id; if two surveys share an id, the later one replaces the earlier.
        HashMap<Integer, CellSnapshot> mappedSurveys = new HashMap<>(serverSurveys.size());

        for (Survey serverSurvey : serverSurveys) {
            mappedSurveys.put(serverSurvey.getId(), convertSurvey(serverSurvey));
        }

        return mappedSurveys;
    }

    /**
     * @param survey Survey
     * @return CellSnapshot
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    private CellSnapshot convertSurvey(@NonNull Survey survey) {
        // Questions are keyed by their id, and a repeated id keeps the last question; answers
        // inside each question keep their list order.
        HashMap<Integer, CellGroup> mappedQuestions = new HashMap<>();

        for (Question question : survey.getQuestion()) {
            ArrayList<CellIdentity> mappedAnswers = new ArrayList<>();
            for (Answer answer : question.getAnswer()) {
                // Each answer is copied field by field, including its free-text flag, next
                // question id, free size and exit message.
                mappedAnswers.add(new CellIdentity(answer.getId(), answer.getLabel(), answer.isFreetext(), answer.getNextquestionid(), answer.getFreeSize(), answer.getExitMessage()));
            }
            mappedQuestions.put(question.getId(), new CellGroup(question.getId(), question.getLabel(), mappedAnswers));
        }

        // The sixth argument is -1 for every server survey; the other values come straight from
        // the survey.
        return new CellSnapshot(survey.getId(), survey.getLabel(), survey.getDescription(), survey.getFirstquestionid(), survey.getTimeOut(), -1, mappedQuestions);
    }
}
