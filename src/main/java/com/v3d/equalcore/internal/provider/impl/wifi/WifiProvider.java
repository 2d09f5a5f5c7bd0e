/*
 * Tracks the device's Wi-Fi connection and turns it into KPI data and events. Broadcast receivers
 * feed WifiEventHandler instances, which call back onWifiStateChanged and onRssiChanged. Those two
 * methods compare the new value with the last stored status or RSSI and dispatch an event only
 * when it changed. enrichKpi fills a Wi-Fi KPI part from a WifiStatusReader snapshot, preferring a
 * matching cached scan result from the channel analyzer, and computes access-point and channel
 * statistics through mergeKpi. The last known wifiStatus is shared with applyFilter, which starts
 * a public IP lookup only while connected, and each status change resets the IP collector so a
 * cached address is dropped when the connection changes.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.WiFiBand;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.RoamingConfig;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.FilterableEventSource;
import com.v3d.equalcore.internal.provider.KpiEnricher;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQWiFiRssiChanged;
import com.v3d.equalcore.internal.provider.events.EQWiFiStatusChanged;
import com.v3d.equalcore.internal.utils.WiFiUtils;
import com.v3d.equalcore.internal.utils.ip.IpCache;
import com.v3d.equalcore.internal.utils.ip.IpModel;
import com.v3d.equalcore.internal.utils.ip.IpRequirements;
import com.v3d.equalcore.internal.utils.ip.RoamingSettings;
import com.v3d.equalcore.internal.utils.ip.runner.IpResultListener;
import com.v3d.equalcore.internal.utils.ip.runner.IpTaskRunner;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;
import com.v3d.equalcore.internal.webservice.endpoint.IpWebService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of a local WIFI receiver
 */
public class WifiProvider extends KpiProvider<RoamingConfig> implements
        FilterableEventSource<IpModel>, KpiEnricher {

    private static final String TAG = "V3D-EQ-WIFI";

    //-------------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------------

    private static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.ACCESS_WIFI_STATE};

    /**
     * Decides for each field whether BSSID and SSID may be copied into a KPI part; both fill paths
     * check it separately.
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final WiFiUtils wifiUtils;

    @NonNull
    private final WifiAccessPointScanner scanScheduler;

    @NonNull
    private final WifiChannelAnalyzer channelAnalyzer;

    /**
     * Receives Wi-Fi state and network state broadcasts through wifiStateReceiver; it and
     * rssiHandler both run on the service handler looper passed to the constructor.
     */
    private final WifiEventHandler stateHandler;

    /**
     * Created in onEnable and cleared in onDisable; null means the state listener is not
     * registered.
     */
    private WifiStateReceiver wifiStateReceiver;
    /**
     * Registered lazily in onItemsAdded and removed in onItemsRemoved; access is guarded by the
     * rssiHandler monitor so at most one instance is registered at a time.
     */
    private WifiStateReceiver rssiReceiver;
    private final WifiEventHandler rssiHandler;

    /**
     * Holds the cached public IP model; it is reset whenever the Wi-Fi status changes or the
     * provider is disabled, so the next applyFilter call performs a new lookup.
     */
    @NonNull
    private IpTaskRunner ipCollector;

    /**
     * Last dispatched RSSI, starting at 0; onRssiChanged compares against it to suppress duplicate
     * events.
     */
    private int rssi;
    /**
     * Last dispatched status, null until the first state callback; applyFilter reads it to decide
     * whether a lookup may run.
     */
    private EQWiFiStatus wifiStatus;

    private final WifiStatusReader wifiStatusReader;

    //-------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------

    public WifiProvider(@NonNull Context applicationContext, @NonNull RoamingConfig config, @NonNull KernelManager kernel,
                        @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                        @NonNull KpiAnonymousFilter filter, @NonNull WebServiceRegistry webServiceRegistry,
                        @NonNull IpCache ipCache, @NonNull KpiProviderService service, @NonNull LocationClient locationClient,
                        @NonNull Looper serviceHandlerLooper, @NonNull WifiAccessPointScanner scanScheduler, @NonNull WifiChannelAnalyzer channelAnalyzer) {
        super(applicationContext, config, kernel, permissionChecker, service,
                locationClient, serviceHandlerLooper, snapshotCallback, 1);

        BroadcastReceiver localWiFiReceiver = new BroadcastReceiver() {
            @Override
            @SuppressLint("MissingPermission")
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    if (WifiProvider.this.permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE) &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false))) {
                        WifiProvider.this.scanScheduler.deliverScanResults();
                    }
                }
            }
        };

        // Must run before fillWifiKpi calls DeviceCompatibilityCache.getInstance.
        DeviceCompatibilityCache.init(applicationContext);
        this.wifiStatusReader = new WifiStatusReader(applicationContext);
        stateHandler = new WifiEventHandler(this, serviceHandlerLooper);
        rssiHandler = new WifiEventHandler(this, serviceHandlerLooper);
        this.wifiUtils = new WiFiUtils();
        this.scanScheduler = scanScheduler;
        this.channelAnalyzer = channelAnalyzer;

        // The public IP is required only when voice is enabled in the config, and the ISP is
        // explicitly not required.
        IpRequirements requirement = new IpRequirements.Builder()
                .setPublicIpRequired(config.isVoiceEnabled())
                .setIspRequired(false)
                .build();

        RoamingSettings settings = new RoamingSettings(config.isGpsEnabled(), config.getRoamingMode());
        // The IP web service is looked up under the name "ip" and cast to IpWebService, so the
        // registry must hold that type under that key.
        ipCollector = new IpTaskRunner(applicationContext, settings, (IpWebService) webServiceRegistry.getService("ip"),
                requirement, ipCache, service);
        this.anonymousFilter = filter;
    }

    @Override
    public String[] getRequiredPermissions2() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        HashSet<EQKpiEvents> events = new HashSet<>();
        events.add(EQKpiEvents.WIFI_RSSI_CHANGED);
        events.add(EQKpiEvents.WIFI_STATUS_CHANGED);
        events.add(EQKpiEvents.IP_PUBLIC_CHANGED);
        events.add(EQKpiEvents.WIFI_SCAN_COMPLETED);
        return events;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        ArrayList<Class<? extends EQKpiInterface>> dependencies = new ArrayList<>(1);
        dependencies.add(EQWiFiKpiPart.class);
        dependencies.add(WifiAccessPointsKpiPart.class);
        return dependencies;
    }

    @Override
    protected boolean isLocationRequired() {
        // Location is reported as required exactly when the device declares the Wi-Fi system
        // feature, so devices without Wi-Fi hardware skip that requirement.
        return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onEnable() {
        // The guards run in order: an already running provider, a config that disables the
        // service, then a missing ACCESS_WIFI_STATE permission each stop enabling before any
        // receiver is registered.
        if (running.get()) {
            EQLog.w(TAG, "WiFi service is already running");
            return;
        }

        if (!isEnabledByConfig()) {
            EQLog.i(TAG, "Service disabled");
            return;
        }

        if (!isAvailable()) {
            EQLog.w(TAG, "Miss the ACCESS_WIFI_STATE permission to listen the wifi information");
            return;
        }

        // One receiver instance is registered for both the Wi-Fi state and network state actions
        // so both feed stateHandler; onDisable removes it with a single unregister call.
        wifiStateReceiver = new WifiStateReceiver(stateHandler);
        getAppContext().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        getAppContext().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // running is set before the initial delivery of scan results, so any further onEnable call
        // returns early from then on.
        running.set(true);
        this.scanScheduler.deliverScanResults();
    }

    @Override
    public void onDisable() {
        if (this.wifiStateReceiver != null) {
            try {
                getAppContext().unregisterReceiver(this.wifiStateReceiver);
            } catch (IllegalArgumentException e) {
                // the receiver was never registered, this exception can be ignored
                EQLog.v(TAG, "Try to unregister a no registered broadcast receiver");
            } finally {
                // The scan is stopped in finally so it ends even when unregistering throws.
                this.scanScheduler.stopScan();
            }
            // The receiver is disabled after unregistering, then the reference is dropped so the
            // next onEnable builds a new one.
            this.wifiStateReceiver.disable();
        }
        wifiStateReceiver = null;
        // Clearing the IP cache here means a later enable starts without an address from an
        // earlier session.
        ipCollector.reset();
        running.set(false);
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface eqKpi) {
        // Wi-Fi parts are filled from the current connection; access-point parts go through
        // mergeKpi with all 5 GHz channels as candidates, -70 for both detection levels, 15 for
        // both over-QPDP thresholds and no forced scan; any other part yields null.
        if (eqKpi instanceof EQWiFiKpiPart) {
            return fillWifiKpi((EQWiFiKpiPart) eqKpi);
        } else if (eqKpi instanceof WifiAccessPointsKpiPart) {
            return mergeKpi(eqKpi, WiFiChannels.channels5GhzAll, -70, -70, 15, 15, false);
        } else {
            return null;
        }
    }

    @Override
    public boolean isSupported(EQKpiInterface eqKpiInterface) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface eqKpiInterface) {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onItemsAdded(@NonNull ArrayList<String> permissions) {
        EQLog.v(TAG, "Register WifiManager.RSSI_CHANGED_ACTION");
        // Synchronizing on rssiHandler pairs this with onItemsRemoved, so concurrent add and
        // remove calls cannot register two receivers or unregister one twice.
        synchronized (rssiHandler) {
            if (rssiReceiver == null) {
                rssiReceiver = new WifiStateReceiver(rssiHandler);
                getAppContext().registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
            }
        }
    }

    @Override
    protected void onItemsRemoved(@NonNull ArrayList<String> permissions) {
        synchronized (rssiHandler) {
            if (rssiReceiver != null) {
                EQLog.v(TAG, "Unregister WifiManager.RSSI_CHANGED_ACTION");
                getAppContext().unregisterReceiver(rssiReceiver);
                rssiReceiver = null;
            }
        }
    }

    /**
     * Returns the part unchanged when isAvailable is false. Otherwise pending scan results are
     * delivered first so the channel analyzer can match the current connection against them.
     */
    public EQWiFiKpiPart fillWifiKpi(EQWiFiKpiPart wifiKpi) {
        if (isAvailable()) {
            this.scanScheduler.deliverScanResults();

            WifiStatusReader.WifiSnapshot wrapper = wifiStatusReader.getSnapshot();

            // A scan result matching the current snapshot is preferred because it also yields
            // connected devices and spectral occupancy; without one the snapshot values are used.
            WifiScanResultItem scanCacheItem = channelAnalyzer.findScanResult(wrapper);
            if (scanCacheItem != null) {
                fillFromScanResult(scanCacheItem, wifiKpi);
            } else {
                fillFromSnapshot(wrapper, wifiKpi);
            }
            wifiKpi.setStatus(wrapper.getStatus());
            wifiKpi.setPrivateIp(wrapper.getIpAddress());
            wifiKpi.setSpeed(wrapper.getLinkSpeed());
            Boolean is5Ghz = null;
            // The band comes from the frequency read back after filling: 5180 MHz is above 5000
            // and gives BAND_5GHz with is5Ghz TRUE, while 2437 MHz gives BAND_2_4GHz and leaves
            // is5Ghz null; no frequency leaves the band unset.
            Integer protoFrequency = wifiKpi.getProtoFrequency();
            if (protoFrequency != null) {
                if (protoFrequency > 5000) {
                    is5Ghz = Boolean.TRUE;
                    wifiKpi.setBand(WiFiBand.BAND_5GHz);
                } else {
                    wifiKpi.setBand(WiFiBand.BAND_2_4GHz);
                }
            }

            // A 2.4 GHz or unknown frequency says nothing about 5 GHz support, so the reader's
            // hardware check is used instead; if that is null too, the compatibility cache keeps
            // its previous value.
            if (is5Ghz == null) {
                is5Ghz = this.wifiStatusReader.is5GHzSupported();
            }
            DeviceCompatibilityCache compatibilityCache = DeviceCompatibilityCache.getInstance();
            if (is5Ghz != null) {
                compatibilityCache.markFiveGhzCompatible(is5Ghz);
            }
            wifiKpi.set5GCompatible(compatibilityCache.isFiveGhzCompatible());

            // Without a cached IP, applyFilter(null) may start a lookup; with a null filter no
            // listener receives its result.
            if (ipCollector.hasCachedIp()) {
                wifiKpi.setInternetServiceProvider(ipCollector.getCachedIp().getInternetServiceProvider());
            } else {
                this.applyFilter(null);
            }
        }
        return wifiKpi;
    }

    /**
     * A state of -1 makes the snapshot read the current Wi-Fi state from the manager; any other
     * value is used as the state code. On a change of derived status the IP runner is reset before
     * the event is dispatched, and the new status is stored afterwards. The method shares its
     * monitor with onRssiChanged.
     */
    synchronized void onWifiStateChanged(int state) {
        WifiStatusReader.WifiSnapshot wifiSnapshot = state == -1 ? wifiStatusReader.getSnapshot() : wifiStatusReader.getSnapshotForState(state);
        EQWiFiStatus status = wifiSnapshot.getStatus();
        if (status != wifiStatus) {
            EQLog.d(TAG, "WiFi state change from " + this.wifiStatus + " to " + status);
            this.ipCollector.reset();
            dispatchEventWithoutSnapshot(EQKpiEvents.WIFI_STATUS_CHANGED, new EQWiFiStatusChanged(status), System.currentTimeMillis());
            this.wifiStatus = status;
        }
    }

    /**
     * Used when no scan result matches; every value comes from WifiInfo and is null unless the
     * snapshot status is CONNECTED.
     */
    private void fillFromSnapshot(@NonNull WifiStatusReader.WifiSnapshot wifiInfoWrapper, @NonNull EQWiFiKpiPart wifiKpi) {
        if (!this.anonymousFilter.shouldBeAnonymous(AnonymousFilter.BSSID)) {
            wifiKpi.setBssid(wifiInfoWrapper.getBssid());
        }

        if (!this.anonymousFilter.shouldBeAnonymous(AnonymousFilter.SSID)) {
            wifiKpi.setSsid(wifiInfoWrapper.getSsid());
        }
        Integer rssi = wifiInfoWrapper.getRssi();
        Integer wifiInfoFrequency = wifiInfoWrapper.getFrequency();
        Integer channelFromWifiInfo = this.channelAnalyzer.findChannelFor(wifiInfoWrapper);

        wifiKpi.setRssi(rssi);
        // The frequency is resolved through findChannelInBand only when both the reported
        // frequency and the analyzer's channel are known; otherwise it is set to null.
        if (wifiInfoFrequency != null && channelFromWifiInfo != null) {
            int frequency = this.wifiUtils.findChannelInBand(wifiInfoFrequency, channelFromWifiInfo);
            wifiKpi.setFrequency(frequency);
        } else {
            wifiKpi.setFrequency(null);
        }

        wifiKpi.setBandWidth(this.wifiUtils.getChannelWidth(channelFromWifiInfo));
        wifiKpi.setDistance(wifiInfoWrapper.getDistance());
        wifiKpi.setChannel(wifiInfoWrapper.getChannel());
    }

    /**
     * A scan result carries level, frequency and channel width directly, so the channel is derived
     * from the frequency and the distance is estimated from level and frequency.
     */
    private void fillFromScanResult(@NonNull WifiScanResultItem scanResultItem, @NonNull EQWiFiKpiPart wifiKpi) {
        if (!this.anonymousFilter.shouldBeAnonymous(AnonymousFilter.BSSID)) {
            wifiKpi.setBssid(scanResultItem.getBssid());
        }

        if (!this.anonymousFilter.shouldBeAnonymous(AnonymousFilter.SSID)) {
            wifiKpi.setSsid(scanResultItem.getSsid());
        }
        int rssi = scanResultItem.getLevel();
        int frequency = this.wifiUtils.getFrequency(scanResultItem);

        wifiKpi.setRssi(rssi);
        wifiKpi.setFrequency(frequency);
        Double distance = this.wifiUtils.estimateDistance(rssi, frequency);
        // The distance is only set when an estimate exists; otherwise any value already in the
        // part stays.
        if (distance != null) {
            wifiKpi.setDistance(distance.intValue());
        }
        wifiKpi.setBandWidth(this.wifiUtils.getChannelWidth(scanResultItem.getChannelWidth()));
        wifiKpi.setChannel(this.wifiUtils.frequencyToChannel(frequency));
        wifiKpi.setConnectedDevices(scanResultItem.getConnectedDevices());
        wifiKpi.setSpectralOccupancy(scanResultItem.getSpectralOccupancy());
    }

    /**
     * Only a value different from the last dispatched one produces an event; since the field
     * starts at 0, a first reading of 0 is not dispatched.
     */
    synchronized void onRssiChanged(int value) {
        if (value != rssi) {
            dispatchEventWithoutSnapshot(EQKpiEvents.WIFI_RSSI_CHANGED, new EQWiFiRssiChanged(value), System.currentTimeMillis());
            rssi = value;
        }
    }

    @Override
    public void applyFilter(@Nullable final FilterableEventSource.EventFilter<IpModel> filter) {
        // config.isVoiceEnabled gates the lookup, the same flag that made the public IP required
        // in the constructor.
        boolean ispenabled = getConfig().isVoiceEnabled();
        boolean hasCachedIp = ipCollector.hasCachedIp();

        EQLog.v(TAG, "ISP enabled = " + ispenabled + "; value present in cache = " + hasCachedIp + " ; current wifi state = " + wifiStatus);

        // A lookup runs only when enabled, nothing is cached and the last known status is
        // CONNECTED; a null status, as before the first state callback, falls to the else branch.
        if (ispenabled && !hasCachedIp && wifiStatus != null && wifiStatus.equals(EQWiFiStatus.CONNECTED)) {
            ipCollector.requestIp(new IpResultListener() {
                @Override
                public void onCollectIsDone(IpModel model) {
                    if (filter != null) {
                        // The status may have changed while the lookup ran; if Wi-Fi is no longer
                        // connected, the runner is reset and the filter receives the cached value
                        // after that reset instead of the model just collected.
                        if (wifiStatus != null && !wifiStatus.equals(EQWiFiStatus.CONNECTED)) {
                            ipCollector.reset();
                            filter.accept(ipCollector.getCachedIp());
                        } else {
                            filter.accept(model);
                        }
                    }
                }
            });
        } else {

            EQLog.v("V3D-EQ-SCENARIO", "IP Collect finished, will send info to : " + filter);
            // Here the filter gets whatever is cached, which covers the disabled, already cached
            // and not connected cases.
            if (filter != null) {
                filter.accept(ipCollector.getCachedIp());
            }

        }

    }

    @NonNull
    @Override
    public EQKpiInterface mergeKpi(@NonNull EQKpiInterface eqKpi, @NonNull Set<Integer> free5GHzChannelsAvailable, int apDetectionLevel5, int apDetectionLevel24, int apDetectionOverQPDP5, int apDetectionOverQPDP24, boolean enforceScan) {
        // Returns the input unchanged if it is not an access-point part, the provider is
        // unavailable, or no scan result matches the current connection.
        WifiAccessPointsKpiPart result = eqKpi instanceof WifiAccessPointsKpiPart ? (WifiAccessPointsKpiPart) eqKpi : null;
        if (result == null || !isAvailable()) {
            return eqKpi;
        }

        this.scanScheduler.deliverScanResults();
        // With enforceScan a new scan is requested if the previous one has finished; its results
        // are not awaited here.
        if (enforceScan) {
            this.scanScheduler.restartScanIfDone();
        }

        WifiStatusReader.WifiSnapshot wifiInfoWrapper = wifiStatusReader.getSnapshot();
        WifiScanResultItem current = this.channelAnalyzer.findScanResult(wifiInfoWrapper);

        EQLog.v(TAG, "From " + wifiInfoWrapper + " to " + current);
        EQLog.v(TAG, "ScanResults: " + ScanCache.getInstance().getEntries().toString());
        if (current == null) {
            return eqKpi;
        }
        result.setDualBand(this.channelAnalyzer.hasSimilarBssid(current));

        boolean is5GHz = this.wifiUtils.is5GHz(current);
        // The current access point's band picks which pair of channel statistics is filled; the
        // other band's fields are left untouched.
        if (is5GHz) {
            result.setNumberOfFree5GHzChannels(this.channelAnalyzer.countEmptyChannels(current, free5GHzChannelsAvailable));
            Pair<Integer, WifiScanResultItem> wifi5GHz = this.channelAnalyzer.findBestChannel(current, free5GHzChannelsAvailable);

            // Without a better channel the current channel is reported; the margin is the current
            // level minus the best candidate's level, for example -50 and -65 give 15, and it is
            // null when there is no candidate.
            result.setWifi5GHzBestChannel(wifi5GHz.first != null ? wifi5GHz.first : this.wifiUtils.getChannel(current));
            result.setWifi5GHzBestChannelMargin(wifi5GHz.second != null ? Integer.valueOf(current.getLevel() - wifi5GHz.second.getLevel()) : null);
        } else {
            result.setNumberOfFree24GHzChannels(this.channelAnalyzer.countEmptyChannelsOverall(current));
            Pair<Integer, WifiScanResultItem> wifi24GHz = this.channelAnalyzer.findBestChannelOverall(current);
            result.setWifi24GHzBestChannel(wifi24GHz.first != null ? wifi24GHz.first : this.wifiUtils.getChannel(current));
            result.setWifi24GHzBestChannelMargin(wifi24GHz.second != null ? Integer.valueOf(current.getLevel() - wifi24GHz.second.getLevel()) : null);
        }
        List<WifiScanResultItem> concurrentAps = channelAnalyzer.findNeighbors(current, free5GHzChannelsAvailable, WiFiChannels.channels24Ghz);
        Integer maxLevelMatch = channelAnalyzer.findMaxLevelMatch(current, free5GHzChannelsAvailable, WiFiChannels.channels24Ghz);

        // The worst interferer margin is derived the same way from the strongest concurrent AP
        // level, for example -55 against -70 gives 15; with no match both fields stay unset.
        if (maxLevelMatch != null) {
            result.setWifiBestConcurrentAccessPointSignalLevel(maxLevelMatch);
            result.setWorstInterfererMargin(current.getLevel() - maxLevelMatch);
        }

        result.setWifiConcurrentAccessPoints(concurrentAps.size());

        List<WifiScanResultItem> results24GHz = this.channelAnalyzer.getNonBandResults(true);
        List<WifiScanResultItem> results5GHz = this.channelAnalyzer.getBandResults(true);
        // Interfering APs are counted two ways from the same neighbor list: by level relative to
        // the current AP using the over-QPDP thresholds, and by absolute level using the detection
        // levels, each with separate 5 GHz and 2.4 GHz values.
        List<WifiScanResultItem> sinr = this.channelAnalyzer.filterByLevelDelta(concurrentAps, current, apDetectionOverQPDP5, apDetectionOverQPDP24);
        List<WifiScanResultItem> rssi = this.channelAnalyzer.filterByMinLevel(concurrentAps, apDetectionLevel5, apDetectionLevel24);
        // Repeaters are other BSSIDs sharing the current SSID, counted overall and per band; the
        // best repeater margin compares the current level with the strongest of them in the
        // current band.
        List<WifiScanResultItem> otherBssids = this.channelAnalyzer.findOtherBssidsSameSsid(current);
        List<WifiScanResultItem> otherBssids24ghz = this.channelAnalyzer.findOtherBssidsSameSsidIn(this.channelAnalyzer.getNonBandResults(), current);
        List<WifiScanResultItem> otherBssids5ghz = this.channelAnalyzer.findOtherBssidsSameSsidIn(this.channelAnalyzer.getBandResults(), current);
        WifiScanResultItem bestAp = is5GHz ? this.channelAnalyzer.findStrongest(current, otherBssids5ghz) : this.channelAnalyzer.findStrongest(current, otherBssids24ghz);
        result.setAPs24GHz(results24GHz.size());
        result.setAPs5GHz(results5GHz.size());
        result.setSINRInterferingAPs(sinr.size());
        result.setRSSIInterferingAPs(rssi.size());
        result.setRepeaters(otherBssids.size());
        result.set24GHzRepeaters(otherBssids24ghz.size());
        result.set5GHzRepeaters(otherBssids5ghz.size());
        if (bestAp != null) {
            result.setBestRepeaterMargin(current.getLevel() - bestAp.getLevel());
        }

        return result;
    }

}
