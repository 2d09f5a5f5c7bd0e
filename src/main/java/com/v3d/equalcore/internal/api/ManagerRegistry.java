package com.v3d.equalcore.internal.api;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.client.Client;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.DebugListener;
import com.v3d.equalcore.internal.OverloadedKpiListener;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;
import com.v3d.equalcore.internal.agent.AgentInformation;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.agreement.AgreementManager;
import com.v3d.equalcore.internal.alerting.engine.AlertingManager;
import com.v3d.equalcore.internal.anite.client.AniteClient;
import com.v3d.equalcore.internal.comlink.MessageModule;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.coupon.CouponSpooler;
import com.v3d.equalcore.internal.cube.ui.UserInterfaceCube;
import com.v3d.equalcore.internal.database.dao.DaoFactory;
import com.v3d.equalcore.internal.database.dao.ResultManager;
import com.v3d.equalcore.internal.debug.EQDebugManager;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.handsfreedetection.HandsFreeDetectionService;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.config.ConfigUpdateTask;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.observer.ResultHolder;
import com.v3d.equalcore.internal.permission.PermissionManager;
import com.v3d.equalcore.internal.prefs.PreferencesCache;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.ScenarioManager;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.spooler.KpiSpooler;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.ticket.EQTicketManagerImpl;
import com.v3d.equalcore.internal.usermetrics.UserMetricsService;
import com.v3d.equalcore.internal.utils.NullSafeEquality;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.deviceinfo.DeviceInformationManager;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.OkHttpClient;

/**
 * Registry for all managers.
 * This class is responsible of creating, starting, updating, stopping and releasing every manager.
 * <p>
 * Managers are kept by name in insertion order. When a new configuration is observed, every
 * manager whose configuration changed is stopped and recreated from the new configuration.
 */
public class ManagerRegistry implements Observer {

    /**
     * For logs
     */
    private static final String TAG = "V3D-EQ-MANAGER";

    /**
     * A managerFactory to create managers depend on configuration
     */
    @NonNull
    private final ServiceFactory managerFactory;

    /**
     * Map to store all managers by name.
     * Use (LinkedHashMap) which is based on a list, so it keeps the key orders while inserting.
     */
    @NonNull
    private final LinkedHashMap<String, BaseManager> managers = new LinkedHashMap<>();


    /**
     * Store cleared for a manager when its configuration changes
     */
    @NonNull
    private final PreferencesCache eventStore;

    /**
     * Registry of web services, updated from the license state of each new configuration
     */
    @NonNull
    private final WebServiceRegistry configHolder;

    /**
     * Observable notifying new configurations
     */
    @NonNull
    private final ConfigObservable configObservable;

    /**
     * The license manager
     */
    @NonNull
    private final LicenseManager networkState;

    /**
     * The ticket manager implementation, created on the fly
     */
    @Nullable
    private EQTicketManagerImpl ticketManager;

    /**
     * Constructor
     *
     * @param context               the context of the application
     * @param customerConfig        the customer configuration
     * @param looper                the looper handed to the managers
     * @param counters              the kernel counters
     * @param prefsCache            store cleared for a manager when its configuration changes
     * @param licenseManager        the license manager
     * @param kernelManager         gives the current configuration
     * @param clusterIdManager      the cluster id manager
     * @param taskManager           the task manager
     * @param webServiceRegistry    the web service registry
     * @param guardEngine           the guard engine
     * @param kernel                the kernel
     * @param alertHelper           the debug listener
     * @param overloadedKpiListener listener for overloaded KPIs
     * @param broadcastSender       the broadcast sender
     * @param batteryThreshold      the battery threshold
     * @param configObservable      observable notifying new configurations
     * @param pendingKpiStore       store of pending KPIs
     */
    public ManagerRegistry(@NonNull final Context context,
                           @NonNull DefaultConfig customerConfig,
                           @NonNull final Looper looper,
                           @NonNull final InternalCounters counters,
                           @NonNull PreferencesCache prefsCache,
                           @NonNull LicenseManager licenseManager,
                           @NonNull KernelManager kernelManager,
                           @NonNull ClusterIdManager clusterIdManager,
                           @NonNull TaskManager taskManager,
                           @NonNull WebServiceRegistry webServiceRegistry,
                           @NonNull GuardEngine guardEngine,
                           @NonNull Kernel kernel,
                           @NonNull DebugListener alertHelper,
                           @NonNull final OverloadedKpiListener overloadedKpiListener,
                           @NonNull final BroadcastSender broadcastSender,
                           @NonNull final BatteryThreshold batteryThreshold,
                           @NonNull final ConfigObservable configObservable,
                           @NonNull final PendingKpiStore pendingKpiStore) {

        // Save data
        this.networkState = licenseManager;
        // Entries for one manager are cleared from this store when its configuration changes and
        // the reason is 0 or 4 (see applyNewConfig).
        this.eventStore = prefsCache;
        this.configHolder = webServiceRegistry;
        // Deregistered first in releaseManagers(), so a later configuration does not rebuild
        // managers that are being released.
        this.configObservable = configObservable;

        // Removed again in releaseManagers()
        this.configObservable.addObserver(this);

        // The factory must exist before registerManagers() runs. It receives this registry while
        // the constructor is still running, but the managers map is already initialised because
        // field initialisers run first.
        this.managerFactory = new ServiceFactory(context,
                customerConfig,
                looper,
                counters,
                guardEngine,
                kernelManager,
                prefsCache,
                clusterIdManager,
                kernel,
                alertHelper,
                overloadedKpiListener,
                broadcastSender,
                taskManager,
                webServiceRegistry,
                licenseManager,
                batteryThreshold,
                pendingKpiStore,
                this);

        // Create all managers from the current configuration
        registerManagers(kernelManager);

        // Create the ticket manager
        ticketManager = createTicketManager(kernelManager.getConfig(), getProviderManager());
    }

    /**
     * Order the spooler to send all pending KPIs
     */
    private void sendPendingKpis() {
        // The listener only logs. No outcome is retried or reported back, so a failed send leaves
        // the KPIs to the spooler.
        getSpoolerManager().sendKpis(new SpoolSendResultListener() {

            @Override
            public void onTechnicalError(final EQTechnicalException pEx) {
                // Technical and functional errors log the same "onFailed()" text, so only the
                // exception text tells them apart.
                EQLog.v(TAG, "OnAppCare:: send KPIs onFailed() : " + pEx);
            }

            @Override
            public void onNoDataToSend() {
                EQLog.v(TAG, "OnAppCare:: send KPIs onNoDataToSend()");
            }

            @Override
            public void onSuccess() {
                EQLog.v(TAG, "OnAppCare:: send KPIs onSuccess()");
            }

            @Override
            public void onFunctionalError(final EQFunctionalException pEx) {
                EQLog.v(TAG, "OnAppCare:: send KPIs onFailed() : " + pEx);
            }
        }, true);
    }

    /**
     * Start all managers
     */
    private Object startAllManagers() {
        // Managers start in insertion order, which is the order of registerManagers(). Reloaded
        // managers keep their original position because put() on an existing key does not move it.
        for (Map.Entry<String, BaseManager> entry : managers.entrySet()) {
            BaseManager manager = entry.getValue();

            manager.startManager();
        }
        // The return value is never used. The method returns Object so it can be passed to
        // EQLog.benchmark.
        return null;
    }

    /**
     * @param kernelManager used to get configuration
     *                      <p>
     *                      Creates managers.
     */
    private void registerManagers(@NonNull final KernelManager kernelManager) {
        // All managers are created from this single configuration snapshot.
        KernelConfiguration config = kernelManager.getConfig();

        // This order is the start, stop and permission-alert order. A name for which the factory
        // returns null is not registered, and its getter then returns null.
        registerManager("permission_manager", config);
        registerManager("agent_settings_manager", config);
        // The ticket manager built at the end of the constructor takes the provider manager
        // registered here.
        registerManager("provider_manager", config);
        registerManager("coupon_manager", config);
        registerManager("agent_info_manager", config);
        registerManager("device_information_manager", config);
        registerManager("update_configuration_manager", config);
        registerManager("transition_detection_service", config);
        registerManager("results_manager", config);
        registerManager("user_interface_data_manager", config);
        registerManager("spooler_manager", config);
        registerManager("boot_manager", config);
        registerManager("debug_manager", config);
        registerManager("dao_manager", config);
        registerManager("survey_manager", config);
        registerManager("scenario_manager", config);
        registerManager("comlink_manager", config);
        registerManager("ticket_manager", config);
        registerManager("anite_client_manager", config);
        registerManager("tbm_manager_rat", config);
        registerManager("tbm_manager_dat", config);
        registerManager("tbm_manager_battery", config);
        registerManager("data_connectivity_manager", config);
        registerManager("applications_statistics_manager", config);
        registerManager("hands_free_detection_service", config);
        registerManager("network_connectivity_manager", config);
        registerManager("data_connection", config);
        registerManager("event_questionnaire_manager", config);
        registerManager("user_metrics_manager", config);
        registerManager("alerting_manager", config);
        registerManager("agreement_manager", config);
    }


    /**
     * Stops every registered manager with the given event and logs the elapsed time of each step.
     */
    private Object stopAllManagers(EQKpiEvents pEvent) {
        long start;

        // Measured once, before the loop. Each logged value is the total time since the loop
        // began, not the time of that step alone.
        start = System.nanoTime();

        for (Map.Entry<String, BaseManager> entry : managers.entrySet()) {
            BaseManager lManager = entry.getValue();
            if (lManager != null) {
                lManager.stopManager(pEvent);
                // Nanoseconds divided by 1E06 gives milliseconds. For example, 12 500 000 ns logs
                // as 12.5, meaning the loop has run 12.5 ms so far.
                EQLog.v(TAG, "STOP::Step " + entry.getKey() + " : " + (System.nanoTime() - start) / 1E06);
            }
        }
        return null;
    }

    /**
     * Release all managers
     */
    public void releaseManagers() {
        // Stop listening first, so a configuration arriving during release cannot recreate
        // managers.
        configObservable.deleteObserver(this);

        for (BaseManager manager : managers.values()) {
            // Only Refreshable managers are touched here. The others are left as they are, and the
            // map itself is not cleared.
            if (manager instanceof Refreshable) {
                EQLog.i(TAG, "Will release manager " + manager);
                ((Refreshable) manager).refresh();
            }
        }
    }


    //------------------------------
    // SERVICE LIFECYCLE.
    //------------------------------


    /**
     * Used when the Service is being started.
     */
    public void startServices() {
        // Profile duration among all managers:
        EQLog.benchmark("ManagerRegistry::startServices", this::startAllManagers);
    }

    //---------------------------------------------------
    // GETTERS
    //---------------------------------------------------

    /**
     * @return the Agreement manager instance
     */
    @Nullable
    public AgreementManager getAgreementManager() {
        // Like every getter below, this looks up the name used in registerManagers(). It returns
        // null when the factory created nothing for that name or a reload removed it.
        return (AgreementManager) managers.get("agreement_manager");
    }

    /**
     * @return the instance of Alerting manager
     */
    @Nullable
    public AlertingManager getAlertingManager() {
        return (AlertingManager)managers.get("alerting_manager");
    }

    /**
     * @return the instance of the Anite client manager
     */
    @Nullable
    public AniteClient getAniteClientManager() {
        return (AniteClient) managers.get("anite_client_manager");
    }

    /**
     * @return the instance of status API
     */
    @Nullable
    public StatusApi getApplicationsStatisticsManager() {
        return (StatusApi) managers.get("applications_statistics_manager");
    }

    /**
     * @return the comlink manager instance
     */
    @Nullable
    public MessageModule getComlinkManager() {
        return (MessageModule) managers.get("comlink_manager");
    }

    /**
     * @return the update configuration manager instance
     */
    @NonNull
    public ConfigUpdateTask getUpdateConfigurationManager() {
        return (ConfigUpdateTask) managers.get("update_configuration_manager");
    }

    /**
     * @return the Coupon manager instance
     */
    @Nullable
    public CouponSpooler getCouponManager() {
        return (CouponSpooler) managers.get("coupon_manager");
    }

    /**
     * @return The instance of the DAO manager
     */
    @NonNull
    public DaoFactory getDaoManager() {
        return (DaoFactory) managers.get("dao_manager");
    }

    /**
     * @return The debug manager instance
     */
    @NonNull
    public EQDebugManager getDebugManager() {
        return (EQDebugManager) managers.get("debug_manager");
    }

    /**
     * @return the Device information manager
     */
    public DeviceInformationManager getDeviceInformationManager() {
        return (DeviceInformationManager) managers.get("device_information_manager");
    }

    /**
     * @return the instance of the HandsFree detection manager
     */
    @Nullable
    public HandsFreeDetectionService getHandsFreeDetectionService() {
        return (HandsFreeDetectionService) managers.get("hands_free_detection_service");
    }

    /**
     * @return managers instance
     */
    @NonNull
    public HashMap<String, BaseManager> getManagers() {
        // This is the live map, not a copy. Callers see replacements and removals made by later
        // configuration reloads, and it iterates in registration order.
        return managers;
    }

    /**
     * @return the license manager
     */
    @NonNull
    public LicenseManager getNetworkState() {
        return networkState;
    }

    /**
     * @return Data connectivity manager
     */
    @Nullable
    public NetworkConnectivityMonitor getDataConnectivityManager() {
        return (NetworkConnectivityMonitor) managers.get("data_connectivity_manager");
    }

    /**
     * @return the permission manager instance
     */
    @NonNull
    public PermissionManager getPermissionManager() {
        return (PermissionManager) managers.get("permission_manager");
    }

    /**
     * @return the kpi provider instance
     */
    @NonNull
    public KpiProviderService getProviderManager() {
        return (KpiProviderService) managers.get("provider_manager");
    }

    /**
     * @return the result manager instance
     */
    @NonNull
    public ResultManager getResultsManager() {
        return (ResultManager) managers.get("results_manager");
    }

    /**
     * @return the scenario manager instance
     */
    @Nullable
    public ScenarioManager getScenarioManager() {
        return (ScenarioManager) managers.get("scenario_manager");
    }

    /**
     * @return the Agent Settings manager instance
     */
    @NonNull
    public OverloadedKpiSettings getAgentSettingsManager() {
        return (OverloadedKpiSettings) managers.get("agent_settings_manager");
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only ResultHolder payloads trigger a reload, and any other argument is ignored.
        // java.util.Observable runs this on the thread that calls notifyObservers.
        if (arg instanceof ResultHolder) {
            ResultHolder resultHolder = (ResultHolder) arg;

            // The holder's rank becomes the reload reason, and its source becomes the new
            // configuration.
            alertNewConfig(resultHolder.getRank(), resultHolder.getSource());
        }
    }

    /**
     * @return the kpi sender manager instance
     */
    @NonNull
    public KpiSpooler getSpoolerManager() {
        return (KpiSpooler) managers.get("spooler_manager");
    }

    /**
     * @return the survey manager instance
     */
    @NonNull
    public EQSurveyImplManager getSurveyManager() {
        return (EQSurveyImplManager) managers.get("survey_manager");
    }

    /**
     * @return the ticket manager instance
     */
    @Nullable
    public EQTicketManagerImpl getTicketManager() {
        return ticketManager;
    }

    /**
     * @return the instance of the user interface data manager
     */
    @NonNull
    public UserInterfaceCube getUserInterfaceDataManager() {
        return (UserInterfaceCube) managers.get("user_interface_data_manager");
    }

    /**
     * @return the instance of the userMetricsService
     */
    @Nullable
    public UserMetricsService getUserMetricsManager() {
        return (UserMetricsService) managers.get("user_metrics_manager");
    }

    /**
     * @return the agent info manager instance
     */
    @NonNull
    public AgentInformation getAgentInfoManager() {
        return (AgentInformation) managers.get("agent_info_manager");
    }

    //---------------------------------------------------
    // REGISTER MANAGERS
    //---------------------------------------------------

    /**
     * Calls ManagerFactory to create manager associate to name.
     *
     * @param name   name associated to manager wanted
     * @param config configuration to use
     *               <p>
     *               Register one manager to ManagerRegistry
     */
    private void registerManager(@NonNull final String name, @NonNull final KernelConfiguration config) {
        // Call factory to create manager
        BaseManager manager = managerFactory.createManagerByName(name, config, configObservable);
        // Register manager to map
        putManager(name, manager);
    }

    /**
     * Inserts value into map {@link #managers}
     *
     * @param name    name of manager to save
     * @param manager manager to save
     */
    private void putManager(@NonNull final String name, @Nullable final BaseManager<?> manager) {
        // If manager exists, not null
        if (manager != null) {
            // Save if exist
            managers.put(name, manager);
        }
    }

    /**
     * Stop service with the given cause
     *
     * @param pEvent : The cause of the stop
     *               <p>
     *               Stop all Managers.
     */
    public void stopServices(EQKpiEvents pEvent) {
        // The event is included in the benchmark label, so stops caused by different events can be
        // told apart in the logs.
        EQLog.benchmark("ManagerRegistry::stopServices " + pEvent, () -> stopAllManagers(pEvent));
    }

    /**
     * @param reason The kind of the configuration that was received
     * @param config The current configuration
     *               <p>
     *               Called when a new configuration is observed.
     *               Update each Manager with the new config
     */
    private void alertNewConfig(int reason, @NonNull final KernelConfiguration config) {
        // Profile duration among all managers:
        EQLog.benchmark("ManagerRegistry::alertNewConfig(" + reason + ")", () -> applyNewConfig(config, reason));
    }

    /**
     * Reloads every manager whose configuration changed, recreates the ticket manager if its
     * configuration changed and sends pending KPIs when the license becomes active.
     *
     * @param config the new configuration
     * @param reason the kind of the configuration that was received
     */
    private Object applyNewConfig(final KernelConfiguration config, final int reason) {

        /* License state before and after applying the new configuration */
        boolean oldTicketManagerState = false;
        boolean newTicketManagerState = false;
        boolean isConfigSame;
        Criteria2 config2;

        // Update the web services from the license state of the new configuration
        configHolder.registerServices(config.getLicenseState());

        // The loop iterates over a copy because it puts into and removes from managers. Removing
        // from the map being iterated would throw ConcurrentModificationException.
        Map<String, BaseManager> localManagers = new LinkedHashMap<>(managers);

        // The old license state is read before the loop, because the loop may replace the agent
        // info manager with one built from the new configuration. With no agent info manager, the
        // old state counts as inactive.
        AgentInformation agentInfoManager = getAgentInfoManager();
        if (agentInfoManager != null && agentInfoManager.isLicenseActive()) {
            oldTicketManagerState = true;
        }

        // Browse all managers
        for (Map.Entry<String, BaseManager> e : localManagers.entrySet()) {
            // If any step throws, the loop moves on to the next manager. A manager already stopped
            // at that point stays stopped and stays in the map.
            try {

                String k = e.getKey();
                BaseManager v = e.getValue();
                // This may be null when the new configuration has no entry for this name. It is
                // still handed to isSameConfig.
                config2 = config.getParameter(k);
                // The provider manager is reloaded in place instead of being recreated
                if ("provider_manager".equals(k)) {
                    EQLog.i(TAG, "Alert all KPI providers with the new config");
                    KpiProviderService provider = (KpiProviderService) v;
                    // With no provider entry in the new configuration, the provider keeps its
                    // current configuration.
                    ComponentCriteria componentCriteria = (ComponentCriteria) config.getParameter("provider_manager");
                    if (componentCriteria != null) {
                        provider.reloadConfiguration(componentCriteria);
                    }
                } else {
                    // Each manager decides for itself whether the new parameter differs from the
                    // one it runs with.
                    isConfigSame = v.isSameConfig(config2);

                    // if config changed.
                    if (!isConfigSame) {
                        EQLog.i(TAG, "Reload manager " + k + " with new config");
                        // Stop the manager running with the old config.
                        v.stopManager(EQKpiEvents.DQA_CONFIGURATION_HAS_CHANGED);

                        // Clear the manager's stored data for these configuration kinds
                        if (reason == 0 || reason == 4) {
                            // For any other reason, the stored data survives the reload.
                            eventStore.clearStore(k);
                        }

                        // get new Manager after config is changed.
                        BaseManager lNewManager = managerFactory.createManagerByName(k, config, configObservable);

                        // if not null start the new manager. else delete it.
                        if (lNewManager != null) {
                            // The new manager replaces the old one in place, keeping its start and
                            // stop position.
                            managers.put(k, lNewManager);
                            // Start manager after config changed.
                            lNewManager.startManager();
                        } else {
                            // The factory returning null drops the manager, so its getter returns
                            // null from now on.
                            managers.remove(k);
                        }
                    } else {
                        EQLog.i(TAG, "No config changes for " + k);
                    }
                }
            } catch (Exception pEx) {
                // A failing manager must not prevent updating the others
            }
        }

        // Update ticket if needed
        TicketParams2 newConfig = config.getParameter("ticket_manager");
        EQTicketManagerImpl oldTicketManager = ticketManager;
        TicketParams2 oldConfig = oldTicketManager != null ? oldTicketManager.getTicketConfiguration() : null;
        // The ticket manager is rebuilt when there is none or when its configuration differs. The
        // provider manager passed to it is the same instance, because the loop reloads it in
        // place.
        if (ticketManager == null || !NullSafeEquality.equal(newConfig, oldConfig)) {
            ticketManager = createTicketManager(config, getProviderManager());
        }

        // The new license state comes from the configuration itself, while the old one came from
        // the agent info manager.
        boolean isActiveLicence = config.isLicenseActive();
        if (isActiveLicence) {
            newTicketManagerState = true;
        }
        EQLog.d(TAG, "State of license : OLD is active :" + oldTicketManagerState + ", NEW is active:" + newTicketManagerState);
        // Pending KPIs are sent only when the license goes from inactive to active. Going from
        // active to active, or from active to inactive, sends nothing.
        if (!oldTicketManagerState && newTicketManagerState) {
            sendPendingKpis();
        }
        return null;
    }

    /**
     * @param config  SDK config of ticket
     * @param service Manager of kpi providers access
     * @return the instance of new ticket
     */
    private EQTicketManagerImpl createTicketManager(@NonNull KernelConfiguration config, @NonNull KpiProviderService service) {

        EQTicketManagerImpl newTicketManager;

        // The license URL is read for each new ticket manager.
        URL licenceUrl = config.getLicenseState().getPrimaryUrl();

        Client client = new Client(licenceUrl.getProtocol(), licenceUrl.getAuthority(), new OkHttpClient());
        newTicketManager = managerFactory.createTicketManager(config, client, service);

        return newTicketManager;
    }

    /**
     * Alert all manager for new permissions
     */
    public void alertPermissionsChanged() {

        // Permission changes reach managers in registration order. The provider manager is called
        // through its KpiProviderService type.
        for (final Map.Entry<String, BaseManager> entry : managers.entrySet()) {
            // Special case for KpiProviderService
            if ("provider_manager".equals(entry.getKey())) {
                ((KpiProviderService) entry.getValue()).alertPermissionsChanged();
            } else {
                entry.getValue().alertPermissionsChanged();
            }
        }
    }


}
