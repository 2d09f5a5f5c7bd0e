package com.v3d.equalcore.internal.api;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.client.Client;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.ticket.TicketManager;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.DebugListener;
import com.v3d.equalcore.internal.OverloadedKpiListener;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.agreement.AgreementManager;
import com.v3d.equalcore.internal.alerting.engine.AlertingManager;
import com.v3d.equalcore.internal.alerting.engine.core.AlertEngine;
import com.v3d.equalcore.internal.anite.client.AniteClient;
import com.v3d.equalcore.internal.prefs.PreferencesCache;
import com.v3d.equalcore.internal.boot.BootService;
import com.v3d.equalcore.internal.comlink.MessageModule;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.coupon.CouponSpooler;
import com.v3d.equalcore.internal.cube.ui.UserInterfaceCube;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.database.dao.DaoFactory;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.debug.EQDebugManager;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireSurveyConsumer;
import com.v3d.equalcore.internal.eventquestionnaire.support.QuestionnaireCounterTask;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.handsfreedetection.HandsFreeDetectionService;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.n.messages.ComlinkMessageService;
import com.v3d.equalcore.internal.config.ConfigUpdateTask;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.config.update.ServerConfigUpdater;
import com.v3d.equalcore.internal.scenario.criteria.ActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriterion;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ConstantCriterion;
import com.v3d.equalcore.internal.scenario.criteria.DefaultInactiveCriteria;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.scenario.criteria.FlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsConfigCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.scenario.criteria.ImplicitActiveFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.LicenseRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.MatchAllCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.scenario.criteria.StrictNeverMatchesCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scenario.ScenarioManager;
import com.v3d.equalcore.internal.services.application.statistics.ApplicationStatisticsService;
import com.v3d.equalcore.internal.services.connection.ConnectionService;
import com.v3d.equalcore.internal.services.netstat.NetworkConnectivityService;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.permission.PermissionManager;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.ticket.EQTicketManagerImpl;
import com.v3d.equalcore.internal.timebasedmonitoring.battery.TbmBatteryService;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.TbmDatService;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.TbmRatService;
import com.v3d.equalcore.internal.transition.LastGpsHolder;
import com.v3d.equalcore.internal.transition.TransitionContextBuilder;
import com.v3d.equalcore.internal.transition.TransitionEvaluator;
import com.v3d.equalcore.internal.deviceinfo.DeviceInformationManager;
import com.v3d.equalcore.internal.usermetrics.UserMetricsService;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * Class that create services (Managers).
 */
public class ServiceFactory {

    /**
     * Used both as the configuration section key and as the switch label in createManagerByName,
     * so one constant keeps the two identical.
     */
    private static final String DEVICE_INFORMATION_MANAGER = "device_information_manager";

    @NonNull
    private final Context context;
    @NonNull
    private final DefaultConfig customerConfiguration;
    @NonNull
    private final Looper looper;
    @NonNull
    private final InternalCounters sessionInfo;
    @NonNull
    private final GuardEngine settingsStore;
    @NonNull
    private final KernelManager dataSource;
    @NonNull
    private final PreferencesCache registry;
    @NonNull
    private final ClusterIdManager agent;
    @NonNull
    private final WeakReference<Kernel> kernelRef;
    @NonNull
    private final WeakReference<DebugListener> agentRef;
    @NonNull
    private final WeakReference<OverloadedKpiListener> stateRef;
    @NonNull
    private final BroadcastSender server;
    @NonNull
    private final TaskManager storage;
    @NonNull
    private final WebServiceRegistry messageBus;
    @NonNull
    private final LicenseManager scheduler;
    @NonNull
    private final ManagerRegistry settings;
    @NonNull
    private final BatteryThreshold locationConfig;
    @NonNull
    private final PendingKpiStore statsConfig;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    @NonNull
    private final PermissionChecker utilsProvider;
    @NonNull
    private final SimInformationWrapper simProvider;

    /**
     * Constructor
     *
     * @param context                        context
     * @param customerConfiguration          the customer configuration
     * @param looper                         the looper
     * @param sessionInfo                    the internal counters object
     * @param settingsStore                  the guard engine object
     * @param dataSource                     the kernel manager object
     * @param registry                       the preferences cache object
     * @param agent                          the cluster id manager object
     * @param kernelRef                      the kernel, held by a weak reference
     * @param agentRef                       the debug listener, held by a weak reference
     * @param stateRef                       the overloaded kpi listener, held by a weak reference
     * @param server                         the BroadcastSender object
     * @param storage                        the TaskManager object
     * @param messageBus                     the web service registry object
     * @param scheduler                      the license manager object
     * @param locationConfig                 the battery threshold object
     * @param statsConfig                    the pending kpi store object
     * @param settings                       the manager registry object
     */
    ServiceFactory(
            @NonNull Context context,
            @NonNull DefaultConfig customerConfiguration,
            @NonNull Looper looper,
            @NonNull InternalCounters sessionInfo,
            @NonNull GuardEngine settingsStore,
            @NonNull KernelManager dataSource,
            @NonNull PreferencesCache registry,
            @NonNull ClusterIdManager agent,
            @NonNull Kernel kernelRef,
            @NonNull DebugListener agentRef,
            @NonNull OverloadedKpiListener stateRef,
            @NonNull BroadcastSender server,
            @NonNull TaskManager storage,
            @NonNull WebServiceRegistry messageBus,
            @NonNull LicenseManager scheduler,
            @NonNull BatteryThreshold locationConfig,
            @NonNull PendingKpiStore statsConfig,
            @NonNull ManagerRegistry settings) {
        this.context                   = context;
        this.customerConfiguration     = customerConfiguration;
        this.looper                    = looper;
        this.sessionInfo               = sessionInfo;
        this.settingsStore             = settingsStore;
        this.dataSource                = dataSource;
        this.registry                  = registry;
        this.agent                     = agent;
        // The kernel and the two listeners are held only weakly, so this factory never keeps them
        // alive. The WeakReference objects themselves are handed to the permission, agent
        // information and debug managers, which must cope with get() returning null once the
        // referent has been collected.
        this.kernelRef                 = new WeakReference<>(kernelRef);
        this.agentRef                  = new WeakReference<>(agentRef);
        this.stateRef                  = new WeakReference<>(stateRef);
        this.server                    = server;
        this.storage                   = storage;
        this.messageBus                = messageBus;
        this.scheduler                 = scheduler;
        this.settings                  = settings;
        this.locationConfig            = locationConfig;
        this.statsConfig               = statsConfig;
        // The anonymization filter is built once from the customer configuration. The same
        // instance goes to the SIM wrapper and to the provider, scenario, settings, agent,
        // spooler, anite and configuration-update managers, so everything built by this factory
        // applies one anonymization policy.
        this.anonymousFilter           = new KpiAnonymousFilter(customerConfiguration.isAnonymous(), customerConfiguration.getNonAnonymizedFields());
        // The permission checker gets the application context, while the SIM wrapper and every
        // manager receive the context exactly as passed in.
        this.utilsProvider             = new PermissionChecker(context.getApplicationContext());
        // Must stay after the anonymousFilter assignment, because that field is read here. Moving
        // this line above it would hand null to the SIM wrapper.
        this.simProvider               = new SimInformationWrapper(context, anonymousFilter);
    }

    /**
     * Creates the manager for the dao-related subsystem
     *
     * @param appConfig application configuration
     * @return a new manager
     */
    @Nullable
    private DaoFactory createDaoFactory(@NonNull KernelConfiguration appConfig) {
        // Every creator below follows the same rule: a manager is built only when its section key
        // is present in the configuration, and a missing section yields null rather than an
        // exception.
        DefaultInactiveCriteria managerConfig = appConfig.getParameter("dao_manager");
        if (managerConfig != null) {
            return new DaoFactory(context, managerConfig);
        }
        return null;
    }

    /**
     * Creates the manager for the data-related subsystem
     *
     * @param appConfig application configuration
     * @return a new manager
     */
    @Nullable
    private NetworkConnectivityMonitor createDataConnectivityManager(@NonNull KernelConfiguration appConfig) {
        ImplicitActiveFlagCriteria managerConfig = appConfig.getParameter("data_connectivity_manager");
        if (managerConfig != null) {
            return new NetworkConnectivityMonitor(context, managerConfig, utilsProvider);
        }
        return null;
    }

    /**
     * Creates the manager for the device information subsystem
     *
     * @param appConfig application configuration
     * @param manager   the KpiProvider object
     * @return a new manager
     */
    @Nullable
    private DeviceInformationManager createDeviceInformationManager(@NonNull KernelConfiguration appConfig,
                                                                    @NonNull KpiProviderService manager) {
        StrictNeverMatchesCriteria managerConfig = appConfig.getParameter(DEVICE_INFORMATION_MANAGER);
        if (managerConfig != null) {
            return new DeviceInformationManager(
                    context,
                    managerConfig,
                    manager);
        }
        return null;
    }

    /**
     * Creates the manager for the event questionnaire subsystem
     *
     * @param appConfig application configuration
     * @param manager   the KpiProvider object
     * @return a new manager
     */
    @Nullable
    private EventQuestionnaireSurveyConsumer createEventQuestionnaireManager(@NonNull KernelConfiguration appConfig,
                                                                             @Nullable KpiProviderService manager) {
        RankedCriteria managerConfig = appConfig.getParameter("event_questionnaire_manager");
        // Needs both its section and a provider. If either is missing the result is null, so a
        // provider that is not yet available silently disables this manager.
        if (managerConfig != null && manager != null) {
            return new EventQuestionnaireSurveyConsumer(
                    context,
                    managerConfig,
                    settings,
                    manager,
                    (QuestionnaireCounterTask) registry.getStore("event_questionnaire_manager"));
        }
        return null;
    }

    /**
     * Creates the manager for the hands free detection subsystem
     *
     * @param appConfig application configuration
     * @param manager   the KpiProvider object
     * @return a new manager
     */
    @Nullable
    private HandsFreeDetectionService createHandsFreeDetectionService(@NonNull KernelConfiguration appConfig,
                                                                      @NonNull KpiProviderService manager) {
        HandsFreeConfig managerConfig = appConfig.getParameter("hands_free_detection_service");
        if (managerConfig != null) {
            return new HandsFreeDetectionService(
                    context,
                    managerConfig,
                    server,
                    simProvider,
                    manager,
                    customerConfiguration);
        }
        return null;
    }

    /**
     * Creates the manager for the network connectivity subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private NetworkConnectivityService createNetworkConnectivityService(@NonNull KernelConfiguration appConfig,
                                                                        @Nullable KpiProviderService manager) {
        GpsCriteria managerConfig = appConfig.getParameter("network_connectivity_manager");

        // Returns null without a provider, and in that case startInternal() below is never called.
        if (managerConfig != null && manager != null) {

            // Creating this service invokes startInternal() on the provider. The location client
            // is taken from the result of that call, not from a field.
            LocationClient client = manager.startInternal()
                    .getLocationClient();

            return new NetworkConnectivityService(
                    context,
                    managerConfig,
                    manager,
                    client,
                    simProvider,
                    looper);
        }
        return null;
    }

    /**
     * Creates the manager for the results subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private ResultManager createResultsManager(@NonNull KernelConfiguration appConfig,
                                               @NonNull KpiProviderService manager) {
        BooleanCriterion managerConfig = appConfig.getParameter("results_manager");
        if (managerConfig != null) {
            // AlertEngine is a singleton, so the results manager and the alerting manager work on
            // the same instance.
            AlertEngine alertManager = AlertEngine.getInstance();
            return new ResultManager(
                    context,
                    managerConfig,
                    server,
                    manager,
                    customerConfiguration,
                    alertManager
            );
        }
        return null;
    }

    /**
     * Creates the manager for the scenario subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private ScenarioManager createScenarioManager(@NonNull KernelConfiguration appConfig,
                                                  @NonNull KpiProviderService manager) {
        RoamingScenarioCriterion managerConfig = appConfig.getParameter("scenario_manager");
        if (managerConfig != null) {
            return new ScenarioManager(
                    context,
                    managerConfig,
                    registry.getStore("scenario_manager"),
                    utilsProvider,
                    anonymousFilter,
                    settings,
                    manager,
                    looper);
        }
        return null;
    }

    /**
     * Creates the manager for the time based monitoring subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private TbmBatteryService createTbmBatteryService(@NonNull KernelConfiguration appConfig,
                                                      @NonNull KpiProviderService manager) {
        GpsCriterion managerConfig = appConfig.getParameter("tbm_manager_battery");
        if (managerConfig != null) {
            return new TbmBatteryService(
                    context,
                    managerConfig,
                    manager,
                    simProvider,
                    looper,
                    sessionInfo.getCounterA());
        }
        return null;
    }

    /**
     * Creates the manager for the time based monitoring subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private TbmDatService createTbmDatService(@NonNull KernelConfiguration appConfig,
                                              @NonNull KpiProviderService manager) {
        TbmGpsCriteria managerConfig = appConfig.getParameter("tbm_manager_dat");
        if (managerConfig != null) {
            return new TbmDatService(
                    context,
                    managerConfig,
                    manager,
                    simProvider,
                    looper,
                    sessionInfo.getCounterB());
        }
        return null;
    }

    /**
     * Creates the manager for the time based monitoring subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private TbmRatService createTbmRatService(@NonNull KernelConfiguration appConfig,
                                              @NonNull KpiProviderService manager) {
        TbmGpsCounterCriteria managerConfig = appConfig.getParameter("tbm_manager_rat");
        if (managerConfig != null) {
            return new TbmRatService(
                    context,
                    managerConfig,
                    manager,
                    simProvider,
                    looper,
                    sessionInfo.getCounterC());
        }
        return null;
    }

    /**
     * Creates the manager for the user metrics subsystem
     *
     * @param appConfig application configuration
     * @param manager   the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private UserMetricsService createUserMetricsManager(@NonNull KernelConfiguration appConfig,
                                                        @Nullable KpiProviderService manager) {
        FlagCriteria managerConfig = appConfig.getParameter("user_metrics_manager");
        // Both the section and the provider must be present, otherwise no user metrics manager is
        // built.
        if (managerConfig != null && manager != null) {
            return new UserMetricsService(
                    context,
                    managerConfig,
                    manager);
        }
        return null;
    }

    /**
     * Creates the manager for the survey consumer subsystem
     *
     * @param appConfig application configuration
     * @param settings  the manager registry object
     * @return a new manager
     */
    @Nullable
    private EQSurveyImplManager createSurveyManager(@NonNull KernelConfiguration appConfig,
                                                    @NonNull ManagerRegistry settings) {
        EventMapCriterion managerConfig = appConfig.getParameter("survey_manager");
        if (managerConfig != null) {
            // The survey manager gets the registry parameter and the license manager held in this
            // factory.
            return new EQSurveyImplManager(
                    context,
                    settings,
                    managerConfig,
                    server,
                    looper,
                    scheduler);
        }
        return null;
    }

    /**
     * Creates the manager for the data connection subsystem
     *
     * @param appConfig  application configuration
     * @param dataSource the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private ConnectionService createDataConnection(@NonNull KernelConfiguration appConfig,
                                                   @Nullable KpiProviderService dataSource) {
        final GpsConfigCriteria managerConfig = appConfig.getParameter("data_connection");
        // Both the section and the provider must be present, otherwise no connection service is
        // built.
        if (managerConfig != null && dataSource != null) {
            return new ConnectionService(
                    context,
                    managerConfig,
                    dataSource,
                    looper);
        }
        return null;
    }

    /**
     * Creates the manager for the user interface cube
     *
     * @param appConfig the configuration object
     * @return a new manager
     */
    @Nullable
    private UserInterfaceCube createUserInterfaceCube(@NonNull KernelConfiguration appConfig) {
        final ActiveFlagCriteria managerConfig = appConfig.getParameter("user_interface_data_manager");
        if (managerConfig != null) {
            return new UserInterfaceCube(
                    context,
                    managerConfig,
                    CubeDatabaseManager.getInstance().getCubeDatabase());
        }
        return null;
    }


    /**
     * Creates the manager for the statistics subsystem
     *
     * @param appConfig the ApplicationConfiguration object
     * @param dataSource       the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private ApplicationStatisticsService createApplicationStatisticsService(@NonNull KernelConfiguration appConfig,
                                                                            @Nullable KpiProviderService dataSource) {
        CallConfig managerConfig = appConfig.getParameter("applications_statistics_manager");

        // Both the section and the provider must be present, otherwise no statistics service is
        // built.
        if (managerConfig != null && dataSource != null) {
            return new ApplicationStatisticsService(
                    context,
                    managerConfig,
                    dataSource,
                    simProvider,
                    sessionInfo.getCounterD());
        }
        return null;
    }


    /**
     * Creates the manager for the permission subsystem
     *
     * @param appConfig          the configuration object
     * @param persistentObserver the configuration observable
     * @return a new manager
     */
    @Nullable
    private PermissionManager createPermissionManager(@NonNull KernelConfiguration appConfig,
                                                      @NonNull ConfigObservable persistentObserver) {
        ConstantCriterion managerConfig = appConfig.getParameter("permission_manager");

        if (managerConfig != null) {
            // The kernel is passed as its WeakReference, so the permission manager has to handle a
            // collected kernel.
            return new PermissionManager(
                    context,
                    managerConfig,
                    server,
                    utilsProvider,
                    kernelRef,
                    settings,
                    persistentObserver);
        }
        return null;
    }

    /**
     * Creates the manager for the provider subsystem
     *
     * @param appConfig      application configuration
     * @param settings       the manager registry object
     * @param dataAgent      the cluster id manager object
     * @param cubeManager    the CubeDatabaseManager object
     * @return a new manager
     */
    @Nullable
    private KpiProviderService createProviderService(@NonNull KernelConfiguration appConfig,
                                                     @NonNull ManagerRegistry settings,
                                                     @Nullable ClusterIdManager dataAgent,
                                                     @NonNull CubeDatabaseManager cubeManager) {
        ComponentCriteria managerConfig = appConfig.getParameter("provider_manager");
        // Also requires the cluster id manager. With a null agent, no provider is created even
        // when the section exists.
        if (managerConfig != null && dataAgent != null) {
            return new KpiProviderService(context,
                    looper,
                    managerConfig,
                    dataSource,
                    settings,
                    storage,
                    scheduler,
                    dataAgent,
                    server,
                    messageBus,
                    utilsProvider,
                    anonymousFilter,
                    simProvider,
                    cubeManager);
        }
        return null;
    }

    /**
     * Creates the manager for the settings subsystem
     *
     * @param appConfig  application configuration
     * @param settings   the manager registry object
     * @return a new manager
     */
    @Nullable
    private OverloadedKpiSettings createOverloadedKpiSettings(@NonNull KernelConfiguration appConfig,
                                                              @NonNull ManagerRegistry settings) {
        BooleanCriteria managerConfig = appConfig.getParameter("agent_settings_manager");
        if (managerConfig != null) {
            return new OverloadedKpiSettings(
                    context,
                    managerConfig,
                    utilsProvider,
                    anonymousFilter,
                    settings);
        }
        return null;
    }

    /**
     * Creates the coupon spooler for the coupon subsystem
     *
     * @param appConfig application configuration
     * @return a new manager
     */
    @Nullable
    private CouponSpooler createCouponSpooler(@NonNull KernelConfiguration appConfig) {
        MatchAllCriteria managerConfig = appConfig.getParameter("coupon_manager");
        if (managerConfig != null) {
            return new CouponSpooler(
                    context,
                    managerConfig,
                    looper,
                    messageBus);
        }
        return null;
    }

    /**
     * Creates the manager for the agent subsystem
     *
     * @param appConfig   application configuration
     * @param registry    the manager registry object
     * @param dataAgent   the cluster id manager object
     * @param provider    the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private AgentInformation createAgentInformation(@NonNull KernelConfiguration appConfig,
                                                    @NonNull ManagerRegistry registry,
                                                    @Nullable ClusterIdManager dataAgent,
                                                    @NonNull KpiProviderService provider) {
        LicenseRoamingCriteria managerConfig = appConfig.getParameter("agent_info_manager");
        // Also requires the cluster id manager. The whole configuration is passed along with its
        // own section, so this manager can read sections other than its own.
        if (managerConfig != null && dataAgent != null) {
            return new AgentInformation(
                    context,
                    managerConfig,
                    appConfig,
                    dataAgent,
                    anonymousFilter,
                    scheduler,
                    settingsStore,
                    provider,
                    registry,
                    kernelRef,
                    stateRef,
                    server,
                    locationConfig);
        }
        return null;
    }

    /**
     * Creates the manager for the alerting subsystem
     *
     * @param appConfig    application configuration
     * @param dataSource   the kernel manager object
     * @param providerManager the ProviderManager object
     * @return a new manager
     */
    @Nullable
    private AlertingManager createAlertingManager(@NonNull KernelConfiguration appConfig,
                                                  @NonNull KernelManager dataSource,
                                                  @NonNull KpiProviderService providerManager) {
        NeverMatchesCriteria managerConfig = appConfig.getParameter("alerting_manager");
        if (managerConfig != null) {
            // The event store and the alerting engine both come from the CubeDatabaseManager
            // singleton. It is the same instance the provider and the user interface cube are
            // given.
            CubeDatabaseManager cubeDatabaseManager = CubeDatabaseManager.getInstance();
            AlertEngine alertManager = AlertEngine.getInstance();
            // The configuration manager is read from the kernel manager once, at creation time,
            // and handed over as it is at that moment.
            return new AlertingManager(
                    context,
                    managerConfig,
                    cubeDatabaseManager.getEventStore(),
                    providerManager,
                    dataSource.getConfigurationManager(),
                    cubeDatabaseManager.getAlertingEngine(),
                    settings,
                    server,
                    alertManager);
        }
        return null;
    }

    /**
     * Creates the spooler for the spooler subsystem
     *
     * @param appConfig       application configuration
     * @param settings        the manager registry object
     * @param executor        the first worker
     * @param regulatedWorker the second worker
     * @param providerManager the ProviderManager object
     * @param dataAgent       the cluster id manager object
     * @return a new manager
     */
    @Nullable
    private KpiSpooler createKpiSpooler(@NonNull KernelConfiguration appConfig,
                                        @NonNull ManagerRegistry settings,
                                        @NonNull TaskExecutor executor,
                                        @NonNull TaskExecutor regulatedWorker,
                                        @NonNull KpiProviderService providerManager,
                                        @Nullable ClusterIdManager dataAgent) {
        NetworkCriterion managerConfig = appConfig.getParameter("spooler_manager");
        // The post-processor is given the factory's registry field and its own post-processing
        // worker, while the spooler receives the settings parameter. createManagerByName passes
        // the same registry for both.
        KpiPostProcessorEngine kpiPostProcessor = new KpiPostProcessorEngine(sessionInfo.getCounterK(), context, anonymousFilter, this.settings);
        // Also requires the cluster id manager, otherwise null is returned.
        if (managerConfig != null && dataAgent != null) {
            return new KpiSpooler(
                    context,
                    managerConfig,
                    executor,
                    regulatedWorker,
                    messageBus,
                    settings,
                    providerManager,
                    scheduler,
                    dataAgent,
                    looper,
                    kpiPostProcessor,
                    anonymousFilter);
        }
        return null;
    }

    /**
     * Method that allows Debug of the SDK
     * @param appConfig    : the config object
     * @param providerManager : the manager registry object
     * @param playbackWorker  : the debug worker
     * @return the debug manager
     */
    @Nullable
    private EQDebugManager createDebugManager(@NonNull KernelConfiguration appConfig,
                                              @NonNull ManagerRegistry providerManager,
                                              @NonNull TaskExecutor playbackWorker) {
        UrlRangeCriteria managerConfig = appConfig.getParameter("debug_manager");
        if (managerConfig != null) {
            // The debug listener is passed as its WeakReference, so the debug manager has to
            // handle a collected listener.
            return new EQDebugManager(
                    context,
                    managerConfig,
                    playbackWorker,
                    messageBus,
                    providerManager,
                    agentRef,
                    looper);
        }
        return null;
    }

    /**
     * Creates the comlink manager
     *
     * @param appConfig     application configuration
     * @param provider      the provider object
     * @param settings      the settings object
     * @param comlinkWorker the comlink worker
     * @return a new manager
     */
    @Nullable
    private MessageModule createComlinkManager(@NonNull KernelConfiguration appConfig,
                                               @NonNull KpiProviderService provider,
                                               @NonNull ManagerRegistry settings,
                                               @NonNull TaskExecutor comlinkWorker) {
        RoamingCriteria managerConfig = appConfig.getParameter("comlink_manager");

        if (managerConfig != null) {

            // The service registered under "message" is cast to MessageWebService, and any other
            // registered type throws ClassCastException here. The poster is built first because
            // the message module wraps it. Both objects get the same comlink section.
            ComlinkMessageService poster = new ComlinkMessageService(
                    context,
                    managerConfig,
                    (MessageWebService) messageBus.getService("message"),
                    provider,
                    settings,
                    comlinkWorker,
                    looper,
                    server);

            return new MessageModule(
                    context,
                    managerConfig,
                    poster,
                    settings);
        }
        return null;
    }

    /**
     * TicketManager creator
     * @param appConfig : the app configuration
     * @param ticketClient : the client to send tickets to the server
     * @param provider : the provider object
     * @return the new ticketManager
     */
    @Nullable
    public EQTicketManagerImpl createTicketManager(@NonNull KernelConfiguration appConfig,
                                               @NonNull Client ticketClient,
                                               @NonNull KpiProviderService provider){

        // This creator is public and is not reachable through createManagerByName. The caller
        // supplies the ticket client, and a new TicketManager is built on every call from the
        // section's ticket configuration.
        TicketParams2 managerConfig = appConfig.getParameter("ticket_manager");
        if (managerConfig != null) {
            TicketManager ticketManager = new TicketManager(context, managerConfig.getTicketConfiguration(), ticketClient);
            return new EQTicketManagerImpl(context, ticketManager, managerConfig, server, provider);
        }
        return null;
    }

    /**
     * Creates the aniteClient manager
     *
     * @param appConfig    the application's configuration
     * @param manager the manager
     * @return a new aniteClient manager
     */
    @Nullable
    private AniteClient createAniteClient(@NonNull KernelConfiguration appConfig,
                                             @NonNull KpiProviderService manager) {
        GpsRoamingCriteria managerConfig = appConfig.getParameter("anite_client_manager");

        if (managerConfig != null) {
            // The anite client gets the factory's registry field, since this creator takes no
            // registry parameter.
            return new AniteClient(context,
                    managerConfig,
                    this.settings,
                    manager,
                    anonymousFilter,
                    looper);
        }

        return null;
    }


    /**
     * Creates the agent booter
     * @param appConfig application's configuration
     * @param settings  the manager registry object
     * @param provider the ProviderManager object
     * @return the BootService object
     */
    @Nullable
    private BootService createBootService(@NonNull KernelConfiguration appConfig,
                                          @NonNull ManagerRegistry settings,
                                          @NonNull KpiProviderService provider) {
        GpsFlagCriteria managerConfig = appConfig.getParameter("boot_manager");

        if (managerConfig != null) {
            return new BootService(context,
                    managerConfig,
                    settings,
                    provider);
        }

        return null;
    }

    /**
     * Creates the manager for the update configuration subsystem
     *
     * @param appConfig    application's configuration
     * @param dataSource   the data source object
     * @param pm           the ProviderManager object
     * @param settings     the manager registry object
     * @param updateWorker the configuration update worker
     * @return the ConfigUpdateTask object
     */
    @Nullable
    private ConfigUpdateTask createUpdateConfigurationManager(
            @NonNull KernelConfiguration appConfig,
            @NonNull KernelManager dataSource,
            @NonNull KpiProviderService pm,
            @NonNull ManagerRegistry settings,
            @NonNull TaskExecutor updateWorker) {
        ClusterStatusCriteria managerConfig = appConfig.getParameter("update_configuration_manager");

        if (managerConfig != null) {
            // The chain must be built in this order. The context builder feeds the transition
            // evaluator, the evaluator feeds the server updater, and the updater is wrapped by the
            // returned task. LastGpsHolder is a singleton, so every evaluator built here shares
            // one holder.
            TransitionContextBuilder contextBuilder = new TransitionContextBuilder(context, pm, settings);

            TransitionEvaluator transitionEvaluator = new TransitionEvaluator(contextBuilder, LastGpsHolder.getInstance());

            ServerConfigUpdater updater = new ServerConfigUpdater(context,
                    updateWorker,
                    managerConfig,
                    transitionEvaluator,
                    customerConfiguration,
                    pm,
                    scheduler,
                    statsConfig,
                    anonymousFilter);

            return new ConfigUpdateTask(context,
                    managerConfig,
                    dataSource,
                    updater,
                    settings);
        }

        return null;
    }

    /**
     * AgreementManager creator
     * @param provider : the provider object
     * @return the new manager
     */
    @NonNull
    private AgreementManager createAgreementManager(@NonNull KpiProviderService provider) {
        // No configuration section is consulted, so an agreement manager is returned every time
        // this name is requested.
        return new AgreementManager(context, provider);
    }

    /**
     * Creates a manager by name
     *
     * @param name       the name of the manager to create
     * @param appConfig  the configuration
     * @param persistentObserver the configuration observable
     * @return the requested manager, or null
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public BaseManager<?> createManagerByName(@NonNull String name,
                                              @NonNull KernelConfiguration appConfig,
                                              @NonNull ConfigObservable persistentObserver) {
        // Names are the configuration section keys. Switching on a String calls hashCode() on it,
        // so a null name throws NullPointerException. Most cases read
        // settings.getProviderManager(), so provider_manager has to be available from the registry
        // before they are requested. Some creators return null without it; others take it in a
        // parameter declared non-null.
        switch (name) {
            case "permission_manager":
                return createPermissionManager(appConfig, persistentObserver);
            case "agent_settings_manager":
                return createOverloadedKpiSettings(appConfig, settings);
            case "provider_manager":
                // The CubeDatabaseManager singleton is passed in here, so the provider shares the
                // instance used by the user interface cube and the alerting manager.
                return createProviderService(appConfig, settings, agent, CubeDatabaseManager.getInstance());
            case "coupon_manager":
                return createCouponSpooler(appConfig);
            case "agent_info_manager":
                // The agent information manager takes the provider from the registry and the
                // cluster id manager from this factory.
                return createAgentInformation(appConfig, settings, agent, settings.getProviderManager());
            case "update_configuration_manager":
                // The update worker comes from the internal counters, and the kernel manager field
                // is passed as the data source.
                return createUpdateConfigurationManager(appConfig, dataSource, settings.getProviderManager(), settings, sessionInfo.getCounterE());
            case "results_manager":
                return createResultsManager(appConfig, settings.getProviderManager());
            case "user_interface_data_manager":
                return createUserInterfaceCube(appConfig);
            case "spooler_manager":
                // Two distinct workers come from the internal counters, the plain spooler worker
                // and the regulated one, in that parameter order.
                return createKpiSpooler(appConfig, settings, sessionInfo.getCounterF(), sessionInfo.getCounterG(), settings.getProviderManager(), agent);
            case "boot_manager":
                return createBootService(appConfig, settings, settings.getProviderManager());
            case "debug_manager":
                return createDebugManager(appConfig, settings, sessionInfo.getCounterH());
            case "dao_manager":
                return createDaoFactory(appConfig);
            case "survey_manager":
                return createSurveyManager(appConfig, settings);
            case "scenario_manager":
                return createScenarioManager(appConfig, settings.getProviderManager());
            case "comlink_manager":
                return createComlinkManager(appConfig, settings.getProviderManager(), settings, sessionInfo.getCounterI());
            case "anite_client_manager":
                return createAniteClient(appConfig, settings.getProviderManager());
            case "tbm_manager_rat":
                return createTbmRatService(appConfig, settings.getProviderManager());
            case "tbm_manager_dat":
                return createTbmDatService(appConfig, settings.getProviderManager());
            case "tbm_manager_battery":
                return createTbmBatteryService(appConfig, settings.getProviderManager());
            case "data_connectivity_manager":
                return createDataConnectivityManager(appConfig);
            case "applications_statistics_manager":
                return createApplicationStatisticsService(appConfig, settings.getProviderManager());
            case "hands_free_detection_service":
                return createHandsFreeDetectionService(appConfig, settings.getProviderManager());
            case "network_connectivity_manager":
                return createNetworkConnectivityService(appConfig, settings.getProviderManager());
            case "data_connection":
                return createDataConnection(appConfig, settings.getProviderManager());
            case "event_questionnaire_manager":
                return createEventQuestionnaireManager(appConfig, settings.getProviderManager());
            case "user_metrics_manager":
                return createUserMetricsManager(appConfig, settings.getProviderManager());
            case "alerting_manager":
                return createAlertingManager(appConfig, dataSource, settings.getProviderManager());
            case "agreement_manager":
                return createAgreementManager(settings.getProviderManager());
            case DEVICE_INFORMATION_MANAGER:
                return createDeviceInformationManager(appConfig, settings.getProviderManager());
            // An unknown name returns null, exactly like a known name whose section is missing, so
            // callers cannot tell the two apart from the result.
            default:
                return null;
        }
    }
}
