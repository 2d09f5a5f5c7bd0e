package com.v3d.equalcore.internal.provider.impl.gateway;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.GatewayManager;
import com.v3d.android.library.gateway.callback.GatewayDataFetcherSelectorCallback;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.NameListCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.GatewayFetcher;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQWiFiStatusChanged;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provider gathering KPI from the local gateway.
 */
public class GatewayKpiProvider extends KpiProvider<NameListCriteria> implements KpiProviderCallback, GatewayFetcher {

    /**
     * Gateway manager used to select the box type and get the information for primary KPI
     */
    @NonNull
    private final GatewayManager primaryGatewayManager;

    /**
     * Selected fetcher for the primary KPI. May be reused on a second call to GatewayManager#selectGateway() to avoid
     * authenticating each time, or replaced.
     */
    @Nullable
    private GatewayDataFetcher primaryFetcher;

    /**
     * Latest known KPI fetched from the gateway to be used for primary KPI parts
     */
    @Nullable
    private RawGateway primaryGateway = null;

    /**
     * Moment of last fetching of a gateway for primary KPI
     */
    private long primaryFetchTime = 0;

    /**
     * Gateway manager used to select the box type and get the information for secondary KPI
     */
    @NonNull
    private final GatewayManager secondaryGatewayManager;

    /**
     * Selected fetcher for the secondary KPI. May be reused on a second call to GatewayManager#selectGateway() to avoid
     * authenticating each time, or replaced.
     */
    @Nullable
    private GatewayDataFetcher secondaryFetcher;

    /**
     * Latest known KPI fetched from the gateway to be used for secondary KPI parts
     */
    @Nullable
    private RawGateway secondaryGateway = null;

    /**
     * Moment of last fetching of a gateway for secondary KPI
     */
    private long secondaryFetchTime = 0;

    /**
     * Mapper to use while processing the Raw information into Kpi Part
     */
    @NonNull
    private final GatewayKpiPartMapper kpiMapper;

    /**
     * Constructor for the provider.
     *
     * @param context         Context to get the application context
     * @param config          Container with all the settings needed in the module
     * @param kernelManager   Service manager to base the service
     * @param permissionChecker Permission checker to determinate if current config settings is viable
     * @param snapshotCallback Callback to return kpi snapshot
     */
    public GatewayKpiProvider(@NonNull Context context, @NonNull NameListCriteria config,
                              @NonNull KernelManager kernelManager, @NonNull PermissionChecker permissionChecker,
                              @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                              @NonNull KpiProviderService providerManager, @NonNull LocationClient locationClient,
                              @NonNull Looper serviceLooper) {
        super(context, config, kernelManager, permissionChecker, providerManager, locationClient, serviceLooper, snapshotCallback, 2);
        // Both managers share one handler on the service looper. There are two managers so that
        // the primary and secondary selections each keep their own fetcher and cached data,
        // independent of each other.
        Handler handler = new Handler(serviceLooper);
        primaryGatewayManager = new GatewayManager(context, handler);
        secondaryGatewayManager = new GatewayManager(context, handler);
        kpiMapper = new GatewayKpiPartMapper();
    }

    /**
     * Builds a list of all possible {@link GatewayDataFetcherConfiguration} that can be used by the {@link GatewayManager}
     * to select a gateway for gathering KPI during the Gateway KPI Provider. Those configurations are built based
     * on a list of names corresponding to boxtypes. The main configurations are initially built using all
     * supported {@link GatewayDataFetcherConfiguration.Protocol}, then for each
     * available boxtypes for smaller specific configurations.
     * This method will only build configurations based on boxes indicated as parameter (names matching no boxtype
     * are skipped)
     *
     * @param boxTypes List of boxtypes to consider in the configuration.
     * @return A List of {@link GatewayDataFetcherConfiguration} that can be used by the {@link GatewayManager} to select
     * a gateway.
     */
    @NonNull
    private List<GatewayDataFetcherConfiguration> buildConfigurations(List<String> boxTypes) {

        List<GatewayDataFetcherConfiguration> result = new ArrayList<>();
        List<GatewayDataFetcherConfiguration.BoxType> listConvertedBoxType = toBoxTypes(boxTypes);

        // Every protocol is tried for each recognized box type, with no URL. The order follows the
        // names in the config, then Protocol declaration order. For example, 2 recognized names
        // and 3 protocols give 6 generic entries before any URL-specific ones.
        for (GatewayDataFetcherConfiguration.BoxType box : listConvertedBoxType) {
            for (GatewayDataFetcherConfiguration.Protocol protocol : GatewayDataFetcherConfiguration.Protocol.values()) {
                result.add(new GatewayDataFetcherConfiguration(box, protocol, null));
            }
        }

        // If different URLs for boxtype are available, create configurations using HTTPS for each url
        List<GatewayDataFetcherConfiguration.BoxType> boxTypesWithUrls = new ArrayList<>(Arrays.asList(GatewayDataFetcherConfiguration.BoxType.BBOX, GatewayDataFetcherConfiguration.BoxType.BBOX_DIGEST));
        // The list is an ArrayList copy because the fixed-size list from Arrays.asList would throw
        // on remove. Removing through the iterator keeps only the URL-capable types the config
        // asked for, so HTTPS-per-URL entries are added only for requested boxes.
        Iterator<GatewayDataFetcherConfiguration.BoxType> it = boxTypesWithUrls.iterator();
        while (it.hasNext()) {
            GatewayDataFetcherConfiguration.BoxType type = it.next();
            if (!listConvertedBoxType.contains(type)) {
                it.remove();
            }
        }


        // URL-specific HTTPS configurations are appended after all the generic entries.
        for (GatewayDataFetcherConfiguration.BoxType box : boxTypesWithUrls) {
            for (String url : GatewayDataFetcherConfiguration.BoxType.getUrlsFromBoxType(box)) {
                result.add(new GatewayDataFetcherConfiguration(box, GatewayDataFetcherConfiguration.Protocol.HTTPS, url));
            }
        }

        // This is empty when no configured name matches a box type. Duplicate names give
        // duplicated configurations, because toBoxTypes does not deduplicate.
        return result;
    }

    /**
     * Builds a list of all possible {@link GatewayDataFetcherConfiguration} that can be used by the {@link GatewayManager}
     * to select a gateway for gathering KPI during the Gateway KPI Provider, used when no box type is configured.
     * The main configurations are built using all {@link GatewayDataFetcherConfiguration.BoxType}
     * supported with all supported {@link GatewayDataFetcherConfiguration.Protocol},
     * then for each available BBox and BBox digest url for smaller specific configurations.
     *
     * @return A List of {@link GatewayDataFetcherConfiguration} that can be used by the {@link GatewayManager} to select
     * a gateway.
     */
    @NonNull
    private List<GatewayDataFetcherConfiguration> getImportance() {
        List<GatewayDataFetcherConfiguration> toSet = new ArrayList<>();

        // Unlike buildConfigurations, every BoxType is combined with every protocol, since no
        // filter was configured.
        for (GatewayDataFetcherConfiguration.BoxType id : GatewayDataFetcherConfiguration.BoxType.values()) {
            for (GatewayDataFetcherConfiguration.Protocol protocol : GatewayDataFetcherConfiguration.Protocol.values()) {
                toSet.add(new GatewayDataFetcherConfiguration(id, protocol, null));
            }
        }

        // This list is only read, so the fixed-size list from Arrays.asList is enough here.
        List<GatewayDataFetcherConfiguration.BoxType> specificBoxType = Arrays.asList(GatewayDataFetcherConfiguration.BoxType.BBOX, GatewayDataFetcherConfiguration.BoxType.BBOX_DIGEST);
        for (GatewayDataFetcherConfiguration.BoxType boxId : specificBoxType) {
            for (String url : GatewayDataFetcherConfiguration.BoxType.getUrlsFromBoxType(boxId)) {
                toSet.add(new GatewayDataFetcherConfiguration(boxId, GatewayDataFetcherConfiguration.Protocol.HTTPS, url));
            }
        }

        return toSet;
    }

    /**
     * Returns the configurations built from the box types of the config, or all configurations when the config
     * names no box type
     */
    @NonNull
    private List<GatewayDataFetcherConfiguration> selectConfigurations() {

        List<String> boxTypes = getConfig().getNames();

        // Only a null name list means "no filter". An empty list goes through buildConfigurations
        // and yields no configuration at all.
        if (boxTypes != null) {
            return buildConfigurations(boxTypes);
        } else {
            return getImportance();
        }
    }

    /**
     * Uses method {@link GatewayManager#selectGateway(List, GatewayDataFetcherSelectorCallback)} to
     * find and select the appropriate gateway for KPI gathering
     */
    private void selectPrimaryGateway() {
        // Cached data is cleared before the new selection, so data from the old box is not
        // reported. The zero fetch time lets the next fillPart launch a fetch at once.
        primaryGateway = null;
        primaryFetchTime = 0;

        List<GatewayDataFetcherConfiguration> defaultGatewayList = selectConfigurations();

        // Selection is asynchronous. The fetcher is stored only after it authenticates, and a null
        // selection clears it. The current primaryFetcher is not cleared here.
        primaryGatewayManager.selectGateway(defaultGatewayList, this::selectPrimaryFetcher);
    }

    /**
     * Launches an asynchronous gathering of all gateway information for secondary KPI
     */
    private synchronized void fetchSecondaryKpi() {
        if (secondaryFetcher == null)
            return;

        // The time is stamped when the fetch is launched, not when it completes. Calls within 500
        // ms therefore do not start further fetches while one is running.
        secondaryFetchTime = System.currentTimeMillis();

        secondaryFetcher.fetchKpi(new GatewayDataFetcher.GatewayDataFetcherCallback<RawGateway>() {
            @Override
            public void onCompleted(@NonNull GatewayDataFetcher gatewayFetcher,
                                    @Nullable RawGateway result) {
                // A fetch that returns null keeps the previously cached secondary data.
                if (result != null) {
                    secondaryGateway = result;
                }
            }
        });
    }

    /**
     * Launches an asynchronous gathering of all gateway information for primary KPI
     */
    private synchronized void fetchPrimaryKpi() {
        if (primaryFetcher == null)
            return;

        // The time is stamped at launch, so fillPart throttles new fetches to one per 500 ms even
        // while a fetch is still running.
        primaryFetchTime = System.currentTimeMillis();

        primaryFetcher.fetchKpi(new GatewayDataFetcher.GatewayDataFetcherCallback<RawGateway>() {
            @Override
            public void onCompleted(@NonNull GatewayDataFetcher gatewayFetcher,
                                    @Nullable RawGateway result) {
                // A fetch that returns null keeps the previously cached primary data.
                if (result != null) {
                    primaryGateway = result;
                }
            }
        });
    }

    @Override
    public @Nullable
    ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        return new ArrayList<Class<? extends EQKpiInterface>>() {
            {
                add(GatewayKpiPart.class);
            }
        };
    }

    @Override
    public void onEnable() {
        if (running.get()) {
            EQLog.w("V3D-EQ-KPI-PROVIDER", "Battery service is already running");
            return;
        }

        // When the config disables this provider, nothing is registered and no selection starts.
        if (isEnabledByConfig()) {
            EQLog.v("V3D-EQ-KPI-PROVIDER", "Service started");

            // Add this provider to the manager to receive events
            getProviderManager().registerCallback(this);

            // Select network
            selectPrimaryGateway();
        }
    }

    @Override
    public void onDisable() {
        // Remove this provider from the manager
        getProviderManager().unregisterCallback(this);

        // Reset selected gateway
        primaryFetcher = null;
        primaryGateway = null;
    }

    @Override
    public EQKpiInterface enrichKpi(@NonNull EQKpiInterface kpiInterface) {
        // Only GatewayKpiPart is accepted. Any other part type throws instead of being returned
        // unchanged.
        if (!(kpiInterface instanceof GatewayKpiPart)) {
            throw new UnsupportedOperationException();
        }

        return fillPart((GatewayKpiPart) kpiInterface);
    }

    @Override
    public boolean isSupported(EQKpiInterface snapshotInterface) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface snapshotInterface) {
        return false;
    }

    @Override
    public @Nullable
    String getIdentifier() {
        return "GATEWAY";
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        //noinspection CollectionWithoutInitialCapacity
        HashSet<EQKpiEvents> collection = new HashSet<>();
        // WiFi status changes are the only event used: CONNECTED triggers a new selection, and any
        // other state drops the gateway state.
        collection.add(EQKpiEvents.WIFI_STATUS_CHANGED);
        return collection;
    }

    /**
     * Converts a list of names to their corresponding {@link GatewayDataFetcherConfiguration.BoxType}.
     * Names matching no BoxType are skipped.
     *
     * @param boxTypes Names of the BoxTypes to generate
     * @return A list of boxTypes
     */
    @NonNull
    private List<GatewayDataFetcherConfiguration.BoxType> toBoxTypes(@NonNull List<String> boxTypes) {
        List<GatewayDataFetcherConfiguration.BoxType> result = new ArrayList<>();
        for (String type : boxTypes) {
            // Names that match no box type give null and are dropped.
            GatewayDataFetcherConfiguration.BoxType box = GatewayDataFetcherConfiguration.BoxType.getBoxType(type);
            if (box != null) {
                result.add(box);
            }
        }
        return result;
    }

    /**
     * Fills the received {@link GatewayKpiPart} with the latest primary gateway data when it is at most one minute
     * old, then selects a gateway or launches a new fetch when needed.
     *
     * @param kpiPart A kpiPart with no current data
     * @return A kpiPart with potential data
     */
    private GatewayKpiPart fillPart(@NonNull GatewayKpiPart kpiPart) {

        // Get all the data from the local WiFi KPI
        EQWiFiKpiPart wiFiKpiPart = new EQWiFiKpiPart();
        // The WiFi part supplies this device's private IP, which is used to find the agent among
        // the gateway's clients.
        providerManager.fillKpiPart(wiFiKpiPart);

        // The field is read once, so the age check and the mapping use the same object even if a
        // fetch callback replaces the field meanwhile.
        RawGateway gateway = primaryGateway;
        // Data older than one minute (60000 ms) is not copied, and the part stays empty. For
        // example, a gateway stamped 61 s ago is skipped here but still triggers a refresh below.
        if (gateway != null && System.currentTimeMillis() - gateway.getTimestamp() <= TimeUnit.MINUTES.toMillis(1)) {
            GatewayKpiPart part = kpiMapper.toKpiPart(gateway,
                    IpAddresses.getInterfaceAddress(
                            wiFiKpiPart.getPrivateIp()));
            kpiPart.copy(part);
        }

        // No fetcher means no selection has authenticated yet. A new selection is started, but its
        // result can only serve later calls.
        if (primaryFetcher == null) {
            selectPrimaryGateway();
        }

        // A refresh is launched at most every 500 ms. This call still returns the older data, and
        // the new result serves later calls. fetchPrimaryKpi does nothing while no fetcher is set.
        if (primaryGateway == null
                || System.currentTimeMillis() - primaryFetchTime >= TimeUnit.MILLISECONDS.toMillis(500)) {
            fetchPrimaryKpi();
        }

        return kpiPart;
    }

    @Override
    @Nullable
    public RawGateway fetchGateway(@Nullable List<GatewayDataFetcherConfiguration> defaultGatewayList) {
        // The cached secondary data, possibly null, is returned immediately. A refresh launched
        // here only affects later calls.
        RawGateway result = secondaryGateway;
        if (result == null
                || System.currentTimeMillis() - secondaryFetchTime >= TimeUnit.MILLISECONDS.toMillis(500)) {
            fetchSecondaryKpi();
        }

        return result;
    }

    /***
     * Select primary fetcher
     * @param fetcher
     */
    private void selectPrimaryFetcher(GatewayDataFetcher fetcher)
    {
        // A failed authentication leaves the previous primaryFetcher in place. Only a null
        // selection clears it.
        if (fetcher != null) {
            fetcher.authenticate(authenticate -> onPrimaryAuthenticated(fetcher, authenticate));
        } else {
            primaryFetcher = null;
        }
    }
    /***
     * Keeps the fetcher as primary fetcher once authenticated
     * @param fetcher
     * @param authenticate
     */
    private void  onPrimaryAuthenticated(GatewayDataFetcher  fetcher, boolean authenticate)
    {
        if (authenticate) {
            primaryFetcher = fetcher;
        }
    }

    /**
     * Starts an asynchronous selection for the secondary KPI, clearing the cached secondary data
     * first. A given list is copied; otherwise the configurations come from the config. The
     * callback is called only when a fetcher is found and authenticates, never on failure.
     */
    public void selectSecondaryGateway(@Nullable List<GatewayDataFetcherConfiguration> defaultGatewayList,
                                       @Nullable GatewayDataFetcherSelectorCallback callback) {

        secondaryGateway = null;
        secondaryFetchTime = 0;

        List<GatewayDataFetcherConfiguration> configurations = defaultGatewayList != null
                ? new ArrayList<>(defaultGatewayList)
                : selectConfigurations();

        secondaryGatewayManager.selectGateway(configurations, result -> authenticateSecondary(callback, result));
    }

    /***
     * Authenticate secondary
     * @param callback
     * @param result
     */

    private void authenticateSecondary(GatewayDataFetcherSelectorCallback callback, GatewayDataFetcher result)
    {
        // A failed authentication keeps the previous secondaryFetcher. Only a null selection
        // clears it.
        if (result != null) {
            result.authenticate(success -> onSecondaryAuthenticated(result, callback, success));
        } else {
            secondaryFetcher = null;
        }
    }

    /***
     * secondary authenticated
     * @param result
     * @param callback
     * @param success
     */

    private void onSecondaryAuthenticated(GatewayDataFetcher result, @Nullable GatewayDataFetcherSelectorCallback callback, boolean success)
    {
        if (success) {
            secondaryFetcher = result;
            // A first fetch is launched before the caller is notified, so cached data starts
            // arriving as soon as selection succeeds.
            fetchSecondaryKpi();

            if (callback != null) {
                callback.onSelectionComplete(result);
            }
        }
    }

    @Override
    public void onKpiEvent(EQKpiEvents event, long eventTimestamp, boolean lastKnownValue,
                           EQKpiEventInterface kpiEvent, EQSnapshotKpi snapshot) {
        switch (event){
            case WIFI_STATUS_CHANGED:
                if(kpiEvent instanceof EQWiFiStatusChanged){
                    EQWiFiStatusChanged statusChanged = (EQWiFiStatusChanged) kpiEvent;
                    // CONNECTED starts a new primary selection only. The secondary is reselected
                    // only through selectSecondaryGateway. Any other state drops both fetchers and
                    // their cached data, so data from a previous network is not kept.
                    switch (statusChanged.getState()) {
                        case CONNECTED:
                            selectPrimaryGateway();
                            break;
                        default:
                            primaryFetcher = null;
                            primaryGateway = null;
                            secondaryFetcher = null;
                            secondaryGateway = null;
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
