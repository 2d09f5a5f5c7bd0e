/*
 * Builds one KPI provider per configured component, keeps them in a registry keyed by a
 * two-digit-prefixed name, and routes requests to start, stop, fill or enrich a KPI part to the
 * right one. Routing uses two indexes filled at registration: providerKeysByClass maps a part's
 * class name to a provider name, and eventProviders maps each event to a provider instance. GPS,
 * activity, SIM and radio parts skip the registry and are served by the ProviderManager hub
 * through the mappers. The constructor builds the hub before registering providers, because
 * provider creation reads the hub's location client. start() starts the hub and then enables
 * providers in ascending key order, stop() reverses that, and reloadConfiguration rebuilds only
 * the providers whose criteria changed. Snapshots raised by the hub are assembled in
 * dispatchSnapshot and passed on to the KpiProviderHost.
 */
package com.v3d.equalcore.internal.provider;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.provider.InformationProvider;
import com.v3d.android.library.gateway.callback.GatewayDataFetcherSelectorCallback;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.radio.sim.SimInformation;
import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.android.library.radio.sim.SimInformationProvider;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.MultiSimKpiPart;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.AirplaneModeCriteria;
import com.v3d.equalcore.internal.criteria.BackgroundCriteria;
import com.v3d.equalcore.internal.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.criteria.CellularCriteria;
import com.v3d.equalcore.internal.criteria.ClusterCriteria;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.criteria.DetailedCriteria;
import com.v3d.equalcore.internal.criteria.EntryMapCriteria;
import com.v3d.equalcore.internal.criteria.Criteria2;
import com.v3d.equalcore.internal.criteria.ItemListCriteria;
import com.v3d.equalcore.internal.criteria.NameListCriteria;
import com.v3d.equalcore.internal.criteria.NamedEntryCriteria;
import com.v3d.equalcore.internal.criteria.RangeCriteria;
import com.v3d.equalcore.internal.criteria.RoamingConfig;
import com.v3d.equalcore.internal.criteria.RoamingAllowedCriteria;
import com.v3d.equalcore.internal.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.criteria.TimedCriteria;
import com.v3d.equalcore.internal.criteria.TimestampMapCriteria;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.criteria.WifiOnlyCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.applications.usage.ApplicationUsageProvider;
import com.v3d.equalcore.internal.provider.impl.applications.volume.ApplicationVolumeProvider;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;
import com.v3d.equalcore.internal.provider.impl.device.DeviceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiProvider;
import com.v3d.equalcore.internal.provider.impl.handsfree.HandsFreeEventsProvider;
import com.v3d.equalcore.internal.provider.impl.locationservice.activity.ActivityKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sms.SmsProvider;
import com.v3d.equalcore.internal.provider.impl.voice.VoiceKpiProviderFactory;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanCache;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanResultMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiChannelAnalyzer;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiMacAddressReader;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiProvider;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.ActivityConfigFactory;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.LocationConfigFactory;
import com.v3d.equalcore.internal.provider.mapping.radio.RadioKpiMapper;
import com.v3d.equalcore.internal.provider.sim.SimKpiMapper;
import com.v3d.equalcore.internal.provider.pending.PendingEventRegistry;
import com.v3d.equalcore.internal.provider.application.ApplicationKpiProvider;
import com.v3d.equalcore.internal.provider.coverage.SlmCoverageProvider;
import com.v3d.equalcore.internal.provider.custom.CustomKpiProvider;
import com.v3d.equalcore.internal.provider.handover.IshoProvider;
import com.v3d.equalcore.internal.provider.mms.MmsProvider;
import com.v3d.equalcore.internal.provider.radio2.RadioInfoSorter;
import com.v3d.equalcore.internal.provider.status.NetworkKpiProvider;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.provider.status.battery.BatteryProvider;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.utils.WiFiUtils;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.context.AppContextHelper;
import com.v3d.equalcore.internal.utils.ip.IpCache;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * KpiProviderService
 *
 * This service collects KPI data
 *
 */
public class KpiProviderService extends BaseManager<ComponentCriteria> implements Refreshable
{

    /**
     * Callback that Return a KPI Snapshot.
     */
    public interface SnapshotCallback {

        /**
         * Called each time a snapshot is taken
         * @param snapshot @Nullable KPI Snapshot
         */
        void onSnapshot(@NonNull EQKpiEvents kpiEvents, @NonNull EQKpiEventInterface kpiInterface, long timestamp, @Nullable EQSnapshotKpi snapshot);

    }

    /**
     * All KPI providers
     */
    @NonNull
    private final ConcurrentHashMap<String, KpiProvider<?>> providers = new ConcurrentHashMap<>();
    /**
     * Names of the providers left disabled because the configuration lacked their component
     */
    @NonNull
    private final Set<String> removedProviders = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Maps a KPI part's Class.getName() to the registry name of the provider that serves it. The
     * first provider to list a class keeps it, unless a reload replaces that provider. Because the
     * value is a name rather than an instance, a later swap under the same name is followed
     * without changing this entry.
     */
    @NonNull
    private final ConcurrentHashMap<String, String> providerKeysByClass = new ConcurrentHashMap<>();
    /**
     * Maps each event to the provider instance that handles it, with the first registrant winning
     * unless replaced. Unlike the map above it stores the instance, so an entry changes only when
     * a new provider lists that event. Read by stopWithEvents for requestEventData.
     */
    @NonNull
    private final HashMap<EQKpiEvents, KpiProvider<?>> eventProviders = new HashMap<>();

    /**
     * Convert configuration into location provider configuration
     */
    private final LocationConfigFactory cellKpiFiller;

    /**
     * Convert configuration into activity provider configuration
     */
    private final ActivityConfigFactory stateKpiFiller;

    /**
     * Manage getting gps information from provider.
     */
    private final GpsKpiMapper gpsKpiFiller;

    /**
     * Manage getting activity information from provider.
     */
    private final ActivityMapper activityKpiFiller;

    /**
     * Kpi Dispatcher for all providers
     *
     */
    @NonNull
    private final KpiProviderHost kpiDispatcher;

    /**
     * Handed to every provider that createProvider builds.
     */
    @NonNull
    private final KernelManager providerSettings;

    /**
     * Supplies the agent settings manager to SimKpiMapper. It is also passed to the device,
     * application, SMS, MMS and voice providers and exposed by getDeviceInfo.
     */
    @NonNull
    private final ManagerRegistry deviceInfo;

    /**
     * Passed only to the application usage provider.
     */
    @NonNull
    private final TaskManager usageTracker;

    /**
     * Passed only to the connection provider.
     */
    @NonNull
    private final LicenseManager connectivityMonitor;

    /**
     * Reaches only the device provider, through createProvider's kpiAgent parameter.
     */
    @NonNull
    private final ClusterIdManager kpiAgent;

    /**
     * All SIM state.
     */
    @NonNull
    private final SimInformationWrapper simStateRegistry;

    /**
     * Passed to the WiFi and connection providers.
     */
    @NonNull
    private final WebServiceRegistry timeSource;

    /**
     * Passed to every provider that createProvider builds.
     */
    @NonNull
    private final PermissionChecker deviceUtils;

    /**
     * Filter for anonymous KPIs
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

	/**
     * Handles radio event kpi parts.
     */
    @NonNull
    private final RadioEventListener radioEventHandler;

    /**
     * Looper of this service thread
     */
    @NonNull
    private final Looper looper;

    /*
     Hub of the location, activity, sim and radio information providers.
     */
    @NonNull
    private final ProviderManager providerHub;

    /**
     * Handle radio information conversion
     */
    @NonNull
    private final RadioInfoSorter radioInfoConverter;

    /**
     * Tracked locations
     */
    @NonNull
    protected final Map<EQKpiInterface, LocationRequest> locationRequests = new HashMap<>();

    /**
     * Radio and cells mapper
     */
    @NonNull
    private final RadioKpiMapper radioKpiMapper;

    /**
     * Mapper for sim kpi parts
     */
    @NonNull
    private final SimKpiMapper simInfoConverter;

    /**
     * Pending event registry
     */
    @NonNull
    private final PendingEventRegistry pendingEventRegistry = PendingEventRegistry.getInstance();

    /**
     * Kpi provider service constructor
     *
     * @param context Service context
     * @param looper Looper used by the providers.
     * @param config KPI Criteria
     */
    public KpiProviderService(@NonNull Context context, @NonNull Looper looper, @NonNull ComponentCriteria config, @NonNull KernelManager providerSettings, @NonNull ManagerRegistry deviceInfo, @NonNull TaskManager usageTracker, @NonNull LicenseManager connectivityMonitor, @NonNull ClusterIdManager kpiAgent, @NonNull BroadcastSender broadcastSender, @NonNull WebServiceRegistry timeSource, @NonNull PermissionChecker deviceUtils, @NonNull KpiAnonymousFilter anonymousFilter, @NonNull SimInformationWrapper simStateRegistry, @NonNull CubeDatabaseManager cubeDatabaseManager)
    {
        // The config given to the base class is the one registerProviders later reads back through
        // getConfig() to decide which providers exist.
        super(context, config);
        this.looper = looper;
        this.providerSettings = providerSettings;
        this.kpiAgent = kpiAgent;
        this.deviceInfo = deviceInfo;
        this.usageTracker = usageTracker;
        this.connectivityMonitor = connectivityMonitor;
        // The host must exist before initProviders, because createProvider hands it to every
        // provider as the SnapshotCallback they report to.
        this.kpiDispatcher = new KpiProviderHost(context, pendingEventRegistry, broadcastSender, this);
        this.timeSource = timeSource;
        this.deviceUtils = deviceUtils;
        this.anonymousFilter = anonymousFilter;
        this.simStateRegistry = simStateRegistry;
        this.cellKpiFiller = new LocationConfigFactory();
        this.stateKpiFiller = new ActivityConfigFactory();
        this.gpsKpiFiller = new GpsKpiMapper();
        this.activityKpiFiller = new ActivityMapper();
        // The radio sorter is backed by the SDK cube database, which fillKpi and fillKpiForSlot
        // use to sort and filter radio information before mapping.
        this.radioInfoConverter = new RadioInfoSorter(cubeDatabaseManager.getSdkCubeDatabase());
        this.simInfoConverter = new SimKpiMapper(deviceInfo.getAgentSettingsManager());
        this.radioKpiMapper = new RadioKpiMapper();
        // Built before initProviders because createProvider calls providerHub.getLocationClient();
        // in the other order that call would hit a null field. Hub snapshots come back through
        // dispatchSnapshot.
        this.providerHub = new ProviderManager(context, anonymousFilter, this::dispatchSnapshot);
        // Shares the hub and the radio mapper so that radio event parts added per slot are filled
        // from the same sources as fillKpi.
        this.radioEventHandler = new RadioEventListener(providerHub, radioKpiMapper);

        //Init all providers
        initProviders();

    }

    /**
     * Init all providers for this service
     */
    private void initProviders()
    {
        // The benchmark helper takes a value-returning lambda, which is why registerProviders
        // returns Object.
        EQLog.benchmark("EQKpiProviderService::initProviders", ()-> registerProviders());
    }

    /**
     * Each key is passed to createProvider, and a null result is dropped by addProviderReplacing,
     * so a component missing from the configuration leaves no registry entry under its name. Call
     * order decides who wins a contested class or event: for example, 22_CUSTOM-PROVIDER registers
     * before 11_ISHO-PROVIDER and so would keep any class both list. createProvider returns null
     * for 05_SIM-PROVIDER, so SIM parts are served by the hub in fillKpi instead.
     */
    private Object registerProviders() {
        //WiFi
        addProvider("01_WIFI-PROVIDER", createProvider(getContext(), "01_WIFI-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Network
        addProvider("02_NETWORK-PROVIDER", createProvider(getContext(), "02_NETWORK-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Battery
        addProvider("03_BATTERY-PROVIDER", createProvider(getContext(), "03_BATTERY-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Device
        addProvider("04_DEVICE-PROVIDER", createProvider(getContext(), "04_DEVICE-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Sim
        addProvider("05_SIM-PROVIDER", createProvider(getContext(), "05_SIM-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Screen
        addProvider("06_SCREEN-PROVIDER", createProvider(getContext(), "06_SCREEN-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Connection
        addProvider("07_CONNECTION-PROVIDER", createProvider(getContext(), "07_CONNECTION-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Custom provider
        addProvider("22_CUSTOM-PROVIDER", createProvider(getContext(), "22_CUSTOM-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //iSHO
        addProvider("11_ISHO-PROVIDER", createProvider(getContext(), "11_ISHO-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Coverage
        addProvider("12_COVERAGE-PROVIDER", createProvider(getContext(), "12_COVERAGE-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Application
        addProvider("13_APPLICATION-PROVIDER", createProvider(getContext(), "13_APPLICATION-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Sms
        addProvider("15_SMS-PROVIDER", createProvider(getContext(), "15_SMS-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Mms
        addProvider("16_MMS-PROVIDER", createProvider(getContext(), "16_MMS-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Voice-Calls
        addProvider("17_VOICE-PROVIDER", createProvider(getContext(), "17_VOICE-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //App-Stats-Vol
        addProvider("18_APP-STATS-VOL-PROVIDER", createProvider(getContext(), "18_APP-STATS-VOL-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //App-Stats-Usage
        addProvider("19_APP-STATS-USAGE-PROVIDER", createProvider(getContext(), "19_APP-STATS-USAGE-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Handsfree events
        addProvider("20_HANDSFREE-EVENTS-PROVIDER", createProvider(getContext(), "20_HANDSFREE-EVENTS-PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        //Gateway
        addProvider("21_GATEWAY_PROVIDER", createProvider(getContext(), "21_GATEWAY_PROVIDER", getConfig(), kpiDispatcher, simStateRegistry, kpiAgent));

        // The host receives a copy of the map taken after every registration, not the live map, so
        // later puts into providers do not change this argument.
        kpiDispatcher.addProviders(new HashMap<>(providers));

        // Configures the hub's location and activity providers from the same initial config. This
        // runs only after all registry providers exist.
        applyConfiguration(getConfig());
        // Only the benchmark wrapper uses this return value.
        return null;
    }

    @Override
    protected void alertPermissionsChange() {
        // Re-initialises every registry provider first and then tells every hub information
        // provider, so both layers re-check their permissions after a change.
        EQLog.d("V3D-EQ-KPI-PROVIDER", "alertPermissionsChangedProviders()");
        for (Map.Entry<String, KpiProvider<?>> elt : providers.entrySet())
        {
            elt.getValue().onInit();
        }

        for (InformationProvider provider : providerHub.getProviders())
        {
            provider.onPermissionsChanged();
        }
    }

    /**
     * Give all permissions needed by the enabled providers.
     *
     * @return  Array of permissions
     */
    @Override
    public Collection<String> getRequiredPermissions()
    {
        // A set, so a permission needed by several providers is reported once.
        Set<String> permissions = new HashSet<>();

        for (Map.Entry<String, KpiProvider<?>> entry : providers.entrySet())
        {
            KpiProvider<?> provider = entry.getValue();

            // Only providers enabled by their configuration contribute, and a null permission
            // array is skipped.
            if (provider.isEnabledByConfig() && provider.getRequiredPermissions2() != null)
            {
                String[] providerList = provider.getRequiredPermissions2();
                if (providerList != null)
                {
                    permissions.addAll(Arrays.asList(providerList));
                }
            }
        }

        return permissions;
    }

    /**
     * Send start signal to provider
     *
     * @param kpi Interface to detect type
     * @return boolean return if success or not
     */
    public boolean startKpi(@NonNull final EQKpiInterface kpi)
    {
        // GPS and activity parts never reach the registry. They become location requests on the
        // hub's client that run on this service's looper.
        boolean isGps = kpi instanceof EQGpsKpiPart;
        boolean isActivity = kpi instanceof EQActivityKpiPart;
        if (isGps || isActivity) {
            LocationClient locationClient = providerHub.getLocationClient();

            LocationRequest locationRequest;
            if (isGps) {
                // Each new location fix is written into the same EQGpsKpiPart the caller passed,
                // so that object keeps updating for as long as the request runs.
                locationRequest = locationClient
                        .createDefaultGpsRequest(looper, new LocationRequest.Callback() {
                            // Left empty because data arrives only through the new-information
                            // callbacks.
                            @Override
                            public void onRequestFinished(
                                    @NonNull LocationRequest request,
                                    @Nullable LocationInformation locationLocationInformation,
                                    @Nullable ActivityInformation activityInformation) {
                                //Do nothings.
                            }

                            @Override
                            public void onNewLocationInformation(@Nullable LocationInformation previousLocationInformation, @Nullable LocationInformation currentInformation) {
                                // Keeps the base callback's own handling before the part is
                                // filled.
                                super.onNewLocationInformation(previousLocationInformation, currentInformation);
                                EQGpsKpiPart gpsKpiPart = (EQGpsKpiPart) kpi;
                                gpsKpiFiller.fillGpsPart(gpsKpiPart, currentInformation);
                            }
                        });
            } else {
                // Same pattern for activity: each activity update is copied into the caller's
                // EQActivityKpiPart.
                locationRequest = locationClient
                        .createDefaultActivityRequest(looper, new LocationRequest.Callback() {
                            @Override
                            public void onRequestFinished(
                                    @NonNull LocationRequest request,
                                    @Nullable LocationInformation locationLocationInformation,
                                    @Nullable ActivityInformation activityInformation) {
                                //Do nothings.
                            }

                            @Override
                            public void onNewActivityInformation(@NonNull ActivityInformation activityInformation) {
                                EQActivityKpiPart activityKpiPart = (EQActivityKpiPart) kpi;
                                activityKpiFiller.populate(activityKpiPart, activityInformation);
                            }
                        });
            }

            // Keyed by the part itself, so stopKpi must pass the same part (by equals/hashCode) to
            // find this request.
            locationRequests.put(kpi, locationRequest);
            locationClient.addRequest(locationRequest);
            // Reports success once the request is added, whether or not any location data ever
            // arrives.
            return true;
        }

        // Any other part is looked up by exact class name. The provider's isSupported answer
        // becomes the result, so false means the provider declined the part.
        String className = getKpiClassName(kpi.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if (providerKey != null) {
                KpiProvider<?> provider = providers.get(providerKey);
                if (provider != null)
                {
                    return provider.isSupported(kpi);
                }
            }
        }

        // Reached when no provider lists this class, or the mapped name has no entry in providers.
        throw new UnsupportedOperationException("[start collecting] No provider found for kpi part: " + className);
    }

    /**
     * Send stop signal to provider
     *
     * @param kpi Interface to detect type
     * @return boolean return if success or not
     */
    public boolean stopKpi(@NonNull EQKpiInterface kpi)
    {
        // Radio event parts live in the radio event handler, not the registry. Removal ignores any
        // slot and always reports success.
        if (kpi instanceof EQRadioEventKpiPart)
        {
            EQRadioEventKpiPart kpiPart = (EQRadioEventKpiPart)kpi;
            radioEventHandler.removeRadioEventPart(kpiPart);
            return true;
        }

        boolean isGps = kpi instanceof EQGpsKpiPart;
        boolean isActivity = kpi instanceof EQActivityKpiPart;
        if (isGps || isActivity)
        {
            // A missing request is not an error; this branch returns true either way.
            LocationRequest locationRequest = locationRequests.get(kpi);
            if (locationRequest != null)
            {
                locationRequest.stop();
            }
            return true;
        }

        // Registry parts are released through the mapped provider's isReleasable, which is
        // returned unchanged.
        String className = getKpiClassName(kpi.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if (providerKey != null) {
                KpiProvider<?> provider = providers.get(providerKey);
                if (provider != null)
                {
                    return provider.isReleasable(kpi);
                }
            }
        }

        // Thrown when the class has no mapping, for the same reasons as in startKpi.
        throw new UnsupportedOperationException("[stop collecting] No provider found for kpi part: " + className);
    }

    /**
      Get the provider hub

      @return the provider hub
     */
    @NonNull
    public ProviderManager startInternal(){
        // Returns the hub as-is and starts nothing; the hub starts collecting in start() and
        // reloadConfiguration.
        return providerHub;
    }

    /**
     * Give all (activ or not) providers
     *
     * @return ConcurrentHashMap<String, KpiProvider> providers
     */
    @NonNull
    public ConcurrentHashMap<String, KpiProvider<?>> getProviders()
    {
        // This is the live map, so callers see replacements made by reloadConfiguration.
        return providers;
    }

    /**
     * Give all history provider
     * @param providerName : provider name
     * @param startTime : Period start time
     * @param endTime : Period end time
     * @return Array containing the history.
     */
    @NonNull
    public <T extends EventHistory.TimeRange> ArrayList<T> getHistory(String providerName, long startTime, long endTime){
        // A missing name or a provider without EventHistory gives an empty list rather than an
        // error. The element type T is taken on the caller's word through an unchecked cast.
        KpiProvider<?> provider = providers.get(providerName);
        if(provider instanceof EventHistory){
            return ((EventHistory)provider).getEventsBetween(startTime, endTime);
        }
        return new ArrayList<>();
    }

    public KpiProvider<?> getProvider(EQKpiInterface kpi) throws EQFunctionalException{
        // A null part is reported through the same exception type as a missing mapping, both with
        // the code Integer.MAX_VALUE.
        if(kpi == null)
            throw new EQFunctionalException(Integer.MAX_VALUE, "Parameter uninitialized");
        String className = getKpiClassName(kpi.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if (providerKey != null) {
                // Returns whatever the registry holds under the mapped name, which is null if that
                // name has no entry.
                return providers.get(providerKey);
            }
        }
        // Reached only when the class name has no mapping at all.
        throw new EQFunctionalException(Integer.MAX_VALUE, "No provider Found");
    }

    /**
     * Device information registry.
     * @return  the device information registry
     */
    @NonNull
    public ManagerRegistry getDeviceInfo(){
        // Same registry instance the providers received at creation.
        return deviceInfo;
    }

    /**
     * Start All service
     */
    @Override
    protected void start()
    {
        // The hub starts first, so hub data is already being collected when registry providers are
        // enabled.
        EQLog.d("V3D-EQ-KPI-PROVIDER", "start()");

        //Start the information providers.
        this.providerHub.startCollecting();

        //Start providers
       ArrayList<String> providerKeys = new ArrayList<>(providers.keySet());
       // A string sort, made to match numeric order by the two-digit prefixes: 01_WIFI-PROVIDER is
       // enabled before 02_NETWORK-PROVIDER, and 22_CUSTOM-PROVIDER comes last even though it
       // registers before 11_ISHO-PROVIDER.
       Collections.sort(providerKeys);
       for (String name : providerKeys)
       {
           KpiProvider<?> elt = providers.get(name);
           // The key list is a copy, so a name may no longer map to a provider by the time it is
           // read.
           if (elt != null)  elt.onEnable();
       }
    }

    /**
     * Disable all providers
     */
    @Override
    protected void stop(EQKpiEvents kpiEvent)
    {
        // Providers are disabled before the hub stops, mirroring start().
        EQLog.d("V3D-EQ-KPI-PROVIDER", "stop()");

        ArrayList<String> providerKeys = new ArrayList<>(providers.keySet());
        // Reverse key order disables the last-enabled provider first, for example
        // 22_CUSTOM-PROVIDER before 01_WIFI-PROVIDER.
        Collections.sort(providerKeys, Collections.reverseOrder());
        for (String name : providerKeys)
        {
            KpiProvider<?> elt = providers.get(name);
            if (elt != null) elt.onDisable();
        }

        providerHub.stopCollecting();
    }

    /**
     * Force refresh on all refreshable providers and on the provider hub.
     */
    @Override
    public void refresh() {

        //Explicit refresh all providers.
        for (KpiProvider<?> provider : providers.values()) {
            // Only providers that implement Refreshable are touched; the others are skipped
            // silently. The hub refreshes after all of them.
            if (provider instanceof Refreshable) {
                ((Refreshable) provider).refresh();
            }
        }

        //Refresh provider's system.
        providerHub.refresh();
    }

    /**
     * Build a snapshot and dispatch it to the host.
     */
    private void dispatchSnapshot(EQKpiEvents kpiEvents, EQKpiEventInterface interfaceData, SimIdentifier simIdentifier) {

        // One timestamp stamps the snapshot and is also passed to the host, so the two always
        // agree.
        long timestamp = System.currentTimeMillis();
        EQSnapshotKpi snapshot = new EQSnapshotKpi();
        snapshot.setTimeStamp(timestamp);

        // Complete KPIs filling
        if (simIdentifier != null) {
            // With a SIM identifier, radio and SIM data come from that slot's subscription.
            // Without one, fillKpi uses the default SIM information, which it requests with a null
            // subscription.
            fillKpiForSlot(simIdentifier.getSlotIndex(), snapshot.getRadioInfo());
            fillKpiForSlot(simIdentifier.getSlotIndex(), snapshot.getSimInfo());
        } else {
            fillKpi(snapshot.getRadioInfo());
            fillKpi(snapshot.getSimInfo());
        }
        // WiFi and battery parts go through fillKpi like any other part, so its lookup rules
        // apply, including its exception when no provider maps their class.
        fillKpi(snapshot.getWiFiInfo());
        fillKpi(snapshot.getBatteryInfo());

        //Technology bearer
        if (snapshot.getWiFiInfo().getStatus() == EQWiFiStatus.CONNECTED) {
            snapshot.getTechnologyInfo().setTechnologyBearer(EQNetworkType.WIFI);
        } else {
            snapshot.getTechnologyInfo().setTechnologyBearer(snapshot.getRadioInfo().getTechnology());
        }

        // The host receives the event, its interface data, the shared timestamp and the filled
        // snapshot.
        kpiDispatcher.onSnapshot(kpiEvents, interfaceData, timestamp, snapshot);
    }

    /**
     * Apply configuration to the location and activity providers
     */
    private void applyConfiguration(@NonNull ComponentCriteria config)
    {
        // A missing component leaves the hub provider's current configuration untouched rather
        // than clearing it. CountCriteria drives the location provider and BooleanCriteria drives
        // the activity provider.
        CountCriteria nbCellSetting = config.getComponent(CountCriteria.class);
        if (nbCellSetting != null) {
            providerHub.getLocationProvider().setConfiguration(cellKpiFiller.createConfiguration(nbCellSetting));
        }

        BooleanCriteria locationSettings = config.getComponent(BooleanCriteria.class);
        if (locationSettings != null) {
            providerHub.getActivityProvider().setConfiguration(stateKpiFiller.createConfiguration(locationSettings));
        }
    }

    /**
     * Replace an existing provider
     * @param name Name of the provider
     * @param provider Instance of the provider
     */
    private void reloadProvider(@NonNull String name, @Nullable KpiProvider<?> provider) {
        // A null provider changes nothing. reloadConfiguration relies on this to keep the old,
        // disabled instance when a component disappears.
        if (provider != null) {
            // Reload only replaces an existing name; a name never registered is an error here, not
            // an addition.
            if (providers.get(name) == null) {
                throw new UnsupportedOperationException("[reload provider] Can't reload missing provider " + name);
            }
            // Replacing is forced, so the new instance takes over every class and event it lists,
            // even ones already claimed.
            addProviderReplacing(name, provider, true);
        }
    }

    /**
     * Create a new provider
     * @param name Name for provider to create
     * @param config provider configuration
     * @return the provider, or null if it is not configured
     */
    @Nullable
    private KpiProvider<?> createProvider(@NonNull Context context, @NonNull String name, @NonNull ComponentCriteria config, @NonNull SnapshotCallback callback, @NonNull SimInformationWrapper simState, @NonNull ClusterIdManager kpiAgent)
    {
        // Stays null when the name is unknown, when its criteria component is missing from config,
        // or for the SIM and radio keys.
        KpiProvider<?> provider = null;

        // Needed only by the battery provider.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        // Each call builds one provider and one new IpCache. The WiFi and connection providers,
        // built in separate calls, therefore each get their own cache.
        IpCache ipCache = new IpCache();

        // Every provider built here shares the hub's location client.
        LocationClient locationClient = providerHub.getLocationClient();
        // Each name is tied to one criteria class fetched from config. A provider exists only if
        // that component is present, and reloadConfiguration later re-fetches the same class from
        // the provider's own config.
        switch (name) {
            case "21_GATEWAY_PROVIDER":
                // The gateway provider is keyed to the NameListCriteria component.
                NameListCriteria gatewayConfig = config.getComponent(NameListCriteria.class);
                if (gatewayConfig != null) {
                    provider = (new GatewayKpiProvider(
                            context,
                            gatewayConfig,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper));
                }
                break;
            case "01_WIFI-PROVIDER":
                // The WiFi provider is keyed to the RoamingConfig component.
                RoamingConfig wifiOnlyCriteria = config.getComponent(RoamingConfig.class);
                if (wifiOnlyCriteria != null) {
                    // The scanner and the channel analyzer both read the ScanCache singleton, so
                    // scan results collected by one are visible to the other. The analyzer also
                    // receives the running SDK level.
                    WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    provider = new WifiProvider(
                            context,
                            wifiOnlyCriteria,
                            providerSettings,
                            deviceUtils,
                            callback,
                            anonymousFilter,
                            timeSource,
                            ipCache,
                            this,
                            locationClient,
                            looper,
                            new WifiAccessPointScanner(mContext, ScanCache.getInstance(), new ScanResultMapper(), wifiManager),
                            new WifiChannelAnalyzer(ScanCache.getInstance(), new WiFiUtils(), Build.VERSION.SDK_INT));
                }
                break;
            case "02_NETWORK-PROVIDER":
                // The network provider is keyed to BackgroundCriteria.
                BackgroundCriteria background = config.getComponent(BackgroundCriteria.class);
                if (background != null) {
                    provider = new NetworkKpiProvider(
                            context,
                            background,
                            anonymousFilter,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "07_CONNECTION-PROVIDER":
                // The connection provider is keyed to RoamingCriteria and also takes the license
                // manager, the time source and this call's IpCache.
                RoamingCriteria roamingCriteria = config.getComponent(RoamingCriteria.class);
                if (roamingCriteria != null) {
                    provider = new ConnectionProvider(
                            context,
                            roamingCriteria,
                            anonymousFilter,
                            providerSettings,
                            deviceUtils,
                            callback,
                            connectivityMonitor,
                            this,
                            locationClient,
                            timeSource,
                            ipCache,
                            looper);
                }
                break;
            case "22_CUSTOM-PROVIDER":
                // The custom provider is keyed to RoamingAllowedCriteria and gets an
                // AppContextHelper wrapping the context.
                RoamingAllowedCriteria customizedRead = config.getComponent(RoamingAllowedCriteria.class);
                if (customizedRead != null) {
                    provider = new CustomKpiProvider(
                            context,
                            customizedRead,
                            providerSettings,
                            deviceUtils,
                            callback,
                            new AppContextHelper(context),
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "03_BATTERY-PROVIDER":
                // The battery provider is keyed to AirplaneModeCriteria and gets the local
                // broadcast manager.
                AirplaneModeCriteria batteryConfiguration = config.getComponent(AirplaneModeCriteria.class);
                if (batteryConfiguration != null) {
                    provider = new BatteryProvider(
                            context,
                            batteryConfiguration,
                            providerSettings,
                            deviceUtils,
                            callback,
                            broadcastManager,
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "06_SCREEN-PROVIDER":
                // The screen provider is keyed to CellularCriteria.
                CellularCriteria reportScreen = config.getComponent(CellularCriteria.class);
                if (reportScreen != null) {
                    provider = new ScreenKpiProvider(
                            context,
                            reportScreen,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "04_DEVICE-PROVIDER":
                // The device provider is keyed to ClusterCriteria and is the only one given the
                // ClusterIdManager and a WifiMacAddressReader.
                ClusterCriteria reportDevice = config.getComponent(ClusterCriteria.class);
                if (reportDevice != null) {
                    provider = new DeviceKpiProvider(
                            context,
                            reportDevice,
                            anonymousFilter,
                            providerSettings,
                            deviceUtils,
                            deviceInfo,
                            callback,
                            kpiAgent,
                            this,
                            locationClient,
                            looper,
                            new WifiMacAddressReader());
                }
                break;
            case "08_ACTIVITY-PROVIDER":
                // Keyed to BooleanCriteria, the same component applyConfiguration uses for the
                // hub's activity provider. This provider also gets the pending event registry.
                BooleanCriteria reportActivity = config.getComponent(BooleanCriteria.class);
                if (reportActivity != null) {
                    provider = new ActivityKpiProvider(
                            context,
                            reportActivity,
                            providerSettings,
                            deviceUtils,
                            pendingEventRegistry,
                            callback,
                            this,
                            locationClient,
                            looper);
                }
                break;
            // Both keys fall through to the same branch and build an IshoProvider.
            case "09_LOCATION-PROVIDER":
            case "11_ISHO-PROVIDER":
                // A missing telephony service yields no provider even when the component is
                // configured.
                TelephonyManager telephonyManager = (TelephonyManager) getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The ISHO provider is keyed to TimestampMapCriteria and gets the simState
                    // parameter.
                    TimestampMapCriteria reportIsho = config.getComponent(TimestampMapCriteria.class);
                    if (reportIsho != null) {
                        provider = new IshoProvider(
                                context,
                                reportIsho,
                                providerSettings,
                                deviceUtils,
                                callback,
                                simState,
                                this,
                                locationClient,
                                looper);
                    }
                }
                break;
            case "12_COVERAGE-PROVIDER":
                // Keyed to DetailedCriteria. It uses the simStateRegistry field, which is the same
                // object every call passes as simState.
                DetailedCriteria slmCoverage = config.getComponent(DetailedCriteria.class);
                if (slmCoverage != null) {
                    provider = new SlmCoverageProvider(
                            context,
                            slmCoverage,
                            providerSettings,
                            deviceUtils,
                            callback,
                            simStateRegistry,
                            this,
                            locationClient,
                            looper);
                }
                break;
           case "13_APPLICATION-PROVIDER":
               // The application provider is keyed to ItemListCriteria.
               ItemListCriteria applications = config.getComponent(ItemListCriteria.class);
               if (applications != null) {
                   provider = new ApplicationKpiProvider(
                           context,
                           applications,
                           providerSettings,
                           deviceUtils,
                           callback,
                           this,
                           locationClient,
                           looper,
                       deviceInfo);
               }
               break;
            case "15_SMS-PROVIDER":
                // The SMS provider is keyed to NamedEntryCriteria.
                NamedEntryCriteria sms = config.getComponent(NamedEntryCriteria.class);
                if (sms != null) {
                    provider = new SmsProvider(
                            context,
                            sms,
                            anonymousFilter,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper,
                            deviceInfo);
                }
                break;
            case "16_MMS-PROVIDER":
                // The MMS provider is keyed to EntryMapCriteria.
                EntryMapCriteria mms = config.getComponent(EntryMapCriteria.class);
                if (mms != null) {
                    provider = new MmsProvider(
                            context,
                            mms,
                            anonymousFilter,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper,
                            deviceInfo);
                }
                break;
            case "17_VOICE-PROVIDER":
                // Keyed to TrackedEntryCriteria; the instance comes from VoiceKpiProviderFactory
                // rather than a constructor.
                TrackedEntryCriteria voiceCalls = config.getComponent(TrackedEntryCriteria.class);
                if (voiceCalls != null) {
                    provider = VoiceKpiProviderFactory.createVoiceKpiProvider(
                            context,
                            looper,
                            voiceCalls,
                            providerSettings,
                            callback,
                            deviceUtils,
                            this,
                            locationClient,
                            deviceInfo,
                            anonymousFilter);
                }
                break;
            case "18_APP-STATS-VOL-PROVIDER":
                // The application volume provider is keyed to TimedCriteria.
                TimedCriteria volumes = config.getComponent(TimedCriteria.class);
                if (volumes != null) {
                    provider = new ApplicationVolumeProvider(
                            context,
                            volumes,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "19_APP-STATS-USAGE-PROVIDER":
                // Keyed to RangeCriteria; the only provider given the TaskManager.
                RangeCriteria usages = config.getComponent(RangeCriteria.class);
                if (usages != null) {
                    provider = new ApplicationUsageProvider(
                            context,
                            usages,
                            providerSettings,
                            deviceUtils,
                            callback,
                            usageTracker,
                            this,
                            locationClient,
                            looper);
                }
                break;
            case "20_HANDSFREE-EVENTS-PROVIDER":
                // The hands-free events provider is keyed to WifiOnlyCriteria.
                WifiOnlyCriteria handsFree = config.getComponent(WifiOnlyCriteria.class);
                if (handsFree != null) {
                    provider = new HandsFreeEventsProvider(
                            context,
                            handsFree,
                            providerSettings,
                            deviceUtils,
                            callback,
                            this,
                            locationClient,
                            looper);
                }
                break;

            // SIM, radio and unknown names produce no provider. SIM and radio parts are served
            // from the hub by fillKpi and fillKpiForSlot.
            case "05_SIM-PROVIDER":
            case "00_RADIO-PROVIDER":
            default:
                // Do nothing.
        }

        // The caller decides what a null result means: addProvider skips it, and reloadProvider
        // keeps the old instance.
        return provider;
    }

    /**
     * Stop KPI for specified slot
     * @param cellId slot index to use
     * @param kpi kpi to stop
     * @return True if success
     */
    public boolean stopKpiForSlot(int cellId, @NonNull EQKpiInterface kpi)
    {
        // Removal ignores the slot index, the same as stopKpi.
        if (kpi instanceof EQRadioEventKpiPart)
        {
            radioEventHandler.removeRadioEventPart((EQRadioEventKpiPart)kpi);
            return true;
        }

        String className = getKpiClassName(kpi.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if (providerKey != null) {
                KpiProvider<?> provider = providers.get(providerKey);
                // Only providers that implement KpiSlotValidator can answer. A mapped provider
                // without it falls through to the exception, just like an unmapped class.
                if (provider instanceof KpiSlotValidator)
                {
                    KpiSlotValidator slotValidator = (KpiSlotValidator) provider;
                    return slotValidator.isValidForSlot(cellId, kpi);
                }
            }
        }

        throw new UnsupportedOperationException("[stop collecting] No provider found for kpi part: " + className);
    }

    /**
     * Flush History for a specific provider
     * @param name provider
     */
    public void flushProvider(String name){
        // Providers without EventHistory, or a missing name, are ignored silently.
        KpiProvider provider = providers.get(name);
        if(provider instanceof EventHistory){
            ((EventHistory) provider).clearHistory();
        }
    }

    /**
     * Unregister KPI Callback
     * @param callback KPI Callback
     *
     * @return true if YES
     */
    /** Name under which the providers and services call {@link #registerCallback}. */
    public boolean updateProviders(@NonNull KpiProviderCallback callback)
    {
        // Returns true when the host attached the callback to at least one provider.
        return registerCallback(callback);
    }

    /** Name under which the providers and services call {@link #unregisterCallback}. */
    public boolean notifyProviders(@NonNull KpiProviderCallback callback)
    {
        // Returns true when the host detached the callback from at least one provider.
        return unregisterCallback(callback);
    }

    public boolean unregisterCallback(@NonNull KpiProviderCallback callback)
    {
        // The host returns the names the callback was attached to. Each of those providers drops
        // the callback's identifier, undoing the addItem done in registerCallback.
        ArrayList<String> providerList = kpiDispatcher.unregisterCallback(callback);

        for (String name : providerList)
        {
            KpiProvider<?> provider = providers.get(name);
            if (provider != null) provider.removeItem(callback.getIdentifier());
        }

        // An empty list, when the callback was never registered, yields false.
        return (providerList.size() > 0);
    }

    /**
     * Start KPI for specified slot
     * @param cellId slot index to work with
     * @param kpi kpi to start
     *
     * @return true if YES
     */
    public boolean startKpiForSlot(int cellId, @NonNull EQKpiInterface kpi)
    {
        if (kpi instanceof EQRadioEventKpiPart)
        {
            EQRadioEventKpiPart radioEventKpi = (EQRadioEventKpiPart) kpi;
            // The listener is added for this slot on the radio event handler, and success is
            // reported without any provider check.
            radioEventHandler.addSlotListener(cellId, radioEventKpi);
            return true;
        }



        String className = getKpiClassName(kpi.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if (providerKey != null) {
                KpiProvider<?> provider = providers.get(providerKey);
                // Start uses isValidForCell while stopKpiForSlot uses isValidForSlot. Both are
                // answered by the same KpiSlotValidator provider.
                if (provider instanceof KpiSlotValidator)
                {
                    KpiSlotValidator slotValidator = (KpiSlotValidator) provider;
                    return slotValidator.isValidForCell(cellId, kpi);
                }
            }
        }

        throw new UnsupportedOperationException("[start collecting] No provider found for kpi part: " + className);
    }

    /**
     * Add a provider to the registry
     * @param name Provider Name
     * @param provider Provider
     */
    private void addProvider(@NonNull String name, @Nullable KpiProvider<?> provider)
    {
        // Registration never forces: a class or event already claimed keeps its first provider.
        addProviderReplacing(name, provider, false);
    }

    /**
     * Add a provider to the list
     * @param name Name of the provider
     * @param provider Instance of the provider
     * @param replaceEvents True to replace active providers
     */
    private void addProviderReplacing(@NonNull String name, @Nullable KpiProvider<?> provider, boolean replaceEvents)
    {
        if (provider != null)
        {
            EQLog.i("V3D-EQ-KPI-PROVIDER", "KpiProviderHost::addProvider(" + name + ")");
            // The name entry is overwritten whatever replaceEvents is; the flag only governs the
            // two indexes below.
            providers.put(name,provider);

            //Set default dependencies without override it.
            ArrayList<Class<? extends EQKpiInterface>> classList = provider.getDependencies();
            // A provider with no dependency list serves no part through the class-name lookups,
            // though it can still handle events.
            if (classList != null)
            {
                for (Class<? extends EQKpiInterface> elt : classList)
                {
                    String key = getKpiClassName(elt);
                    // Example: if two providers both list one part class, the first one registered
                    // keeps it during construction, while a reload (replaceEvents true) moves it
                    // to the reloaded name.
                    if (!providerKeysByClass.containsKey(key) || replaceEvents)
                    {
                        providerKeysByClass.put(key, name);
                    }
                }
            }

            // A null event set is allowed and adds nothing to eventProviders.
            HashSet<EQKpiEvents> events = provider.getSupportedEvents();
            if (events != null)
            {
                EQLog.i("V3D-EQ-KPI-PROVIDER", "KpiProviderHost::addProvider() Provider support " + events.size() + " Events");
                for (EQKpiEvents elt : events)
                {
                    if (!eventProviders.containsKey(elt) || replaceEvents)
                    {
                        EQLog.i("V3D-EQ-KPI-PROVIDER", "KpiProviderHost::addProvider() Add event " + elt);
                        eventProviders.put(elt, provider);
                    }
                    else
                    {
                        // The event stays with the provider that claimed it first.
                        EQLog.w("V3D-EQ-KPI-PROVIDER", "KpiProviderHost::addProvider() event already exist" + elt);
                    }
                }
            }
        }
    }

    /**
     * Reload providers from the registry
     * @param config New configuration to apply
     */
    public void reloadConfiguration(@NonNull ComponentCriteria config)
    {
        //Reload providers if configuration has changed
        for (Map.Entry<String, KpiProvider<?>> entry : providers.entrySet())
        {

            // The running provider's own criteria is compared with the component of the same class
            // in the new configuration.
            KpiProvider<?> provider = entry.getValue();
            Criteria2 criteria = provider.getConfig();
            // When the new configuration lacks this component, createProvider returns null and
            // reloadProvider leaves the map unchanged. The instance that was just disabled is then
            // left disabled until a configuration brings the component back.
            Criteria2 newCriteria = config.getComponent(criteria.getClass());
            // A name marked in removedProviders is rebuilt even if its criteria matches. remove()
            // also clears the mark in the same step.
            if (!criteria.matches(newCriteria) || removedProviders.remove(entry.getKey()))
            {
                EQLog.d("V3D-EQ-KPI-PROVIDER", "Reload provider " + entry.getKey() + ", config has changed");
                // The old instance is disabled before its replacement is built, so two instances
                // are never enabled under one name.
                provider.onDisable();
                // Builds from the new configuration; a null result leaves the old instance
                // registered.
                reloadProvider(entry.getKey(), createProvider(getContext(), entry.getKey(), config, kpiDispatcher, simStateRegistry, kpiAgent));
                // Read back to tell whether reloadProvider actually swapped the instance.
                KpiProvider<?> newProvider = providers.get(entry.getKey());
                // Only a freshly built instance is enabled; the old one stays disabled.
                if (newProvider != null && newProvider != provider) {
                    newProvider.onEnable();
                } else if (newProvider == provider) {
                    removedProviders.add(entry.getKey());
                }
            }
            else
            {
                EQLog.d("V3D-EQ-KPI-PROVIDER", "No config changes for provider " + entry.getKey());
            }
        }

        // The hub is reconfigured from the new config and told to collect again after every
        // reload, whether or not any provider changed.
        applyConfiguration(config);
        providerHub.startCollecting();
    }

    /**
     * Apply fill mapper to kpipart
     * @param kpiPart kpi part to fill
     * @return the filled kpi part
     */
    /** Name under which the kernel, the services and the providers call {@link #fillKpi}. */
    public <T extends EQKpiInterface> T fillKpi2(@NonNull T kpiPart)
    {
        // Delegates unchanged to fillKpi, so it has the same routing and the same exception.
        return fillKpi(kpiPart);
    }

    /** Name under which the providers and monitors call {@link #fillKpi}. */
    public <T extends EQKpiInterface> T fillKpiPart(@NonNull T kpiPart)
    {
        // Delegates unchanged to fillKpi, so it has the same routing and the same exception.
        return fillKpi(kpiPart);
    }

    public <T extends EQKpiInterface> T fillKpi(@NonNull T kpiPart)
    {
        // Typed parts are served from the hub and mappers, checked in order: SIM, multi-SIM,
        // radio, GPS, activity. Anything else falls through to the registry.
        if(kpiPart instanceof EQSimKpiPart ){

            EQSimKpiPart _kpi = (EQSimKpiPart) kpiPart;
            // Passes null instead of a subscription, unlike fillKpiForSlot, which resolves one
            // from a slot.
            SimInformationExtended simInfo = providerHub.getSimProvider().simInformationExtended(null);
            return  (T) simInfoConverter.fillKpi(_kpi, simInfo);
        } else if (kpiPart instanceof MultiSimKpiPart){

            MultiSimKpiPart _kpi = (MultiSimKpiPart) kpiPart;
            SimInformationProvider simProvider = providerHub.getSimProvider();
            List<SimInformationExtended> simInfoList = simProvider.getSimInformations();

            // One new EQSimKpiPart per SIM is appended to whatever the list already holds. Filling
            // the same part twice therefore adds the entries twice.
            for (SimInformationExtended info : simInfoList){
                _kpi.getSimKpiParts().add(simInfoConverter.fillKpi(new EQSimKpiPart(), info));
            }

            return (T) _kpi;
        } else if(kpiPart instanceof EQRadioKpiPart){
            EQRadioKpiPart _kpi = (EQRadioKpiPart) kpiPart;
            SimInformation simInformation = providerHub.getSimProvider().simInformationExtended(null);

            // With no SIM information, the radio provider is asked with a null subscription.
            Integer subscriptionId = simInformation != null ? simInformation.getSubscriptionIdentifier() : null;
            List radioInformations = providerHub.getRadioProvider().radioInformations(subscriptionId);
            List sorted = radioInfoConverter.sortAndFilter(radioInformations);
            EQLog.v("V3D-EQ-KPI-PROVIDER", "fillKpi(" + kpiPart + ") with " + radioInformations + " to " + sorted);
            // When sorting and filtering leave nothing, the part is returned unmodified rather
            // than cleared.
            return !sorted.isEmpty() ? (T) radioKpiMapper.mapRadioInformation(_kpi, sorted) : kpiPart;
        } else if (kpiPart instanceof EQGpsKpiPart) {

            EQGpsKpiPart _kpi = (EQGpsKpiPart) kpiPart;
            LocationInformation information = providerHub.getLocationProvider().getLocationInformation();
            // Without a current location, the part is returned unchanged.
            return information != null ? (T) gpsKpiFiller.fillGpsPart(_kpi, information) : (T) _kpi;
        } else if (kpiPart instanceof EQActivityKpiPart) {

            EQActivityKpiPart _kpi = (EQActivityKpiPart) kpiPart;
            ActivityInformation activityInformation = providerHub.getActivityProvider().getActivityInformation();
            // The activity information is passed to the mapper even when it is null; no check is
            // made here.
            return(T)activityKpiFiller.populate(_kpi, activityInformation);
        }



        String className = getKpiClassName(kpiPart.getClass());
        if (providerKeysByClass.containsKey(className))
        {

            String providerKey = providerKeysByClass.get(className);
            if(providerKey != null){
                KpiProvider<?> provider = providers.get(providerKey);
                if(provider != null){
                    // Other parts are filled by the mapped provider's enrichKpi, and its result is
                    // cast back to the caller's type.
                    return (T) provider.enrichKpi(kpiPart);
                }
            }

        }

        // Thrown for unmapped classes, or when the mapped name has no provider.
        throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: " + className);
    }

    /**
     * fillKpi with params
     */
    public <T extends EQKpiInterface> T fillKpiWithParams(T kpiPart, Set<Integer> params, int doubleParam, int doubleParam2, int intParam, int intParam2){
        // Same as fillKpiWithParamsAndFlag with the flag set to false.
        return fillKpiWithParamsAndFlag(kpiPart, params, doubleParam, doubleParam2, intParam, intParam2, false);
    }

    /**
     * fillKpi with params and a flag
     */
    public<T extends EQKpiInterface> T fillKpiWithParamsAndFlag(T kpiPart, Set<Integer> params, int doubleParam, int doubleParam2, int intParam, int intParam2, boolean inceptionMode){

        // No typed branches here: every part, including GPS or radio, needs a registry mapping.
        String className = getKpiClassName(kpiPart.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if(providerKey != null){
                KpiProvider<?> provider = providers.get(providerKey);
                // Only providers that implement KpiEnricher can merge; any other mapped provider
                // falls through to the exception.
                if(provider instanceof KpiEnricher){
                    return (T) ((KpiEnricher)provider).mergeKpi(kpiPart, params, doubleParam, doubleParam2, intParam, intParam2, inceptionMode);
                }
            }
        }
        throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: " + className);
    }

    /**
     * Apply fill mapper to kpipart from slot
     * @param cellId slot index
     * @param kpiPart kpi part to fill
     * @return the filled kpi part
     */
    @NonNull
    public <T extends EQKpiInterface> T fillKpiForSlot(int cellId, @NonNull T kpiPart)
    {
        if(kpiPart instanceof EQSimKpiPart){

            EQSimKpiPart _kpi = (EQSimKpiPart) kpiPart;
            SimInformationProvider simProvider = providerHub.getSimProvider();
            // The slot index is turned into a subscription id first. A slot with no subscription
            // returns the part unfilled instead of throwing.
            Integer subscriptionId = simProvider.getSubscriptionIdentifier(cellId);

            if (subscriptionId != null) {
                SimInformationExtended simInformationExtended = simProvider.simInformationExtended(subscriptionId);
                return (T) simInfoConverter.fillKpi(_kpi, simInformationExtended);
            }

            return kpiPart;
        }

        if (kpiPart instanceof  EQRadioKpiPart){

            EQRadioKpiPart _kpi = (EQRadioKpiPart) kpiPart;
            SimInformationProvider simProvider = providerHub.getSimProvider();
            Integer subscriptionId = simProvider.getSubscriptionIdentifier(cellId);

            if(subscriptionId == null) {
                return kpiPart;
            }

            // Same sort, filter and map as fillKpi, but scoped to this slot's subscription.
            List radioInformations = providerHub.getRadioProvider().radioInformations(subscriptionId);
            List sorted = radioInfoConverter.sortAndFilter(radioInformations);
            EQLog.v("V3D-EQ-KPI-PROVIDER", "fillKpi(" + cellId + ", " + kpiPart + ") with " + radioInformations + " to " + sorted);
            return !sorted.isEmpty() ? (T) radioKpiMapper.mapRadioInformation(_kpi, sorted) : kpiPart;
        }

        // GPS and activity parts have no branch here, so they too need a registry mapping.
        String className = getKpiClassName(kpiPart.getClass());
        if (providerKeysByClass.containsKey(className))
        {
            String providerKey = providerKeysByClass.get(className);
            if(providerKey != null){
                KpiProvider<?> provider = providers.get(providerKey);
                // Only providers that implement KpiTransformer can fill per slot; others fall
                // through to the exception.
                if(provider instanceof KpiTransformer){
                    return (T) ((KpiTransformer)provider).transformKpi(cellId, kpiPart);
                }
            }

        }

        throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: " + className);
    }

    /**
     * Fetch Gateway Data
     * @return the current gateway data
     */
    @Nullable
    public RawGateway getGatewayData(@Nullable List<GatewayDataFetcherConfiguration> configuration) {
        // Works only when the gateway provider was built and implements GatewayFetcher; otherwise
        // the call throws instead of returning null.
        if (providers.containsKey("21_GATEWAY_PROVIDER")) {
            KpiProvider<?> provider = providers.get("21_GATEWAY_PROVIDER");
            if (provider instanceof GatewayFetcher) {
                return ((GatewayFetcher) provider).fetchGateway(configuration);
            }
        }
        throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: 21_GATEWAY_PROVIDER");
    }

    /**
     * Fetch Gateway Data asynchronously
     */
    public void fetchGatewayData(@Nullable List<GatewayDataFetcherConfiguration> configuration,  GatewayDataFetcherSelectorCallback gatewayDataFetcherSelectorCallback) {
        if (providers.containsKey("21_GATEWAY_PROVIDER")) {
            KpiProvider<?> provider = providers.get("21_GATEWAY_PROVIDER");
            // This path requires the concrete GatewayKpiProvider type and delivers its result
            // through the callback. Any other type, or no provider, throws.
            if (provider instanceof GatewayKpiProvider) {
                ((GatewayKpiProvider) provider).selectSecondaryGateway(configuration, gatewayDataFetcherSelectorCallback);
            } else {
                throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: 21_GATEWAY_PROVIDER");
            }
        } else {
            throw new UnsupportedOperationException("[fillKpi] No provider found for kpi part: 21_GATEWAY_PROVIDER");
        }
    }


    /**
     * Reset the history of a provider.
     * @param providerName Provider name
     */
    public void resetProvider(String providerName) {
        KpiProvider<?> provider = providers.get(providerName);
        // Providers without EventHistory, or a missing name, are ignored silently.
        if (provider instanceof EventHistory) {
            EventHistory eventHistory = (EventHistory) provider;
            eventHistory.reset();
        }
    }

    /**
     * Find the provider handling an event.
     * @param event Kpi event
     * @return the provider, or null if none
     */
    private KpiProvider<?> stopWithEvents(@NonNull EQKpiEvents event)
    {
        // Returns the provider recorded in eventProviders for the event, or null when no provider
        // listed it.
        if (eventProviders.containsKey(event))
        {
            return eventProviders.get(event);
        }

        return null;
    }

    /**
     * Register KPI Callback
     * @param callback KPI Callback
     *
     * @return true if YES
     */
    public boolean registerCallback(@NonNull KpiProviderCallback callback)
    {
        // The host registers the callback with this service's looper and returns the provider
        // names it attached to. Each of those providers then records the callback's identifier.
        ArrayList<String> providerList = kpiDispatcher.registerCallback(callback, looper);

        for (String name : providerList)
        {
            KpiProvider<?> provider = providers.get(name);
            if (provider != null) provider.addItem(callback.getIdentifier());
        }

        // False means no provider took the callback.
        return (providerList.size() > 0);
    }

    /**
     * Return class name of kpi part
     * @param kpiPart kpi name
     * @return class name
     */
    @NonNull
    private String getKpiClassName(@NonNull Class<? extends EQKpiInterface> kpiPart)
    {
        // Every lookup matches Class.getName() exactly, so a subclass of a mapped part class has
        // its own name and finds no provider unless it is listed itself.
        return kpiPart.getName();
    }

    /**
     * Request data for an event
     * @param event Kpi event to register
     * @param filter for receiving kpi events
     */
    public  <T extends EQKpiEventInterface> void requestEventData(@NonNull EQKpiEvents event, @NonNull FilterableEventSource.EventFilter<T> filter){
        // Events are routed through eventProviders, not through the class-name map.
        KpiProvider<?> provider = stopWithEvents(event);
        if (provider instanceof FilterableEventSource) {
            ((FilterableEventSource) provider).applyFilter(filter);
        } else {
            // Without a filterable provider, the filter is answered at once with null instead of
            // being left unanswered.
            filter.accept(null);
        }
    }

    /**
     * Service name
     * @return the name
     */
    @Override
    public String getName()
    {
        // A fixed name, independent of which providers are registered.
        return "ProviderService";
    }
}
