/*
 * Turns per-SIM radio events and WiFi RSSI events into coverage KPIs while the location
 * permissions are granted and the config enables it. onEnable registers two dispatcher callbacks
 * and creates one SimCoverageTracker per SIM slot, keyed by slot index; each radio event is routed
 * to its slot's tracker and WiFi events go to the single WifiCoverageTracker. When a tracker
 * reports a change, the provider builds a KPI from it, passes the KPI to collectGps and then
 * reopens the tracker's KPI. The running flag guards against double registration, and onDisable
 * drops the per-SIM trackers, while the WiFi tracker and its last sample are kept across cycles.
 */
package com.v3d.equalcore.internal.provider.coverage;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.DetailedCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioRssiChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provider that builds SLM coverage KPIs from the radio changes of each SIM
 * and from the WiFi changes.
 * <p>
 * It needs the location permissions to run.
 */
public class SlmCoverageProvider extends KpiProvider<DetailedCriteria> {
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Same tag as both trackers, so provider and tracker logs can be filtered together.
     */
    private static final String TAG_SLM = "V3D-EQ-COVERAGE-SLM";

    // Listeners
    private KpiProviderCallback radioListener;
    /**
     * Kept in fields so onDisable can hand the same callback instances back to the dispatcher and
     * then null them.
     */
    private KpiProviderCallback wifiListener;

    // Dispatcher
    @NonNull
    private final KpiProviderService dispatcher;

    // Trackers
    @NonNull
    private HashMap<Integer, SimCoverageTracker> trackers = new HashMap<>();
    /**
     * Created once in the constructor and never replaced, so its last WiFi sample survives
     * onDisable and onEnable.
     */
    private final WifiCoverageTracker wifiTracker;

    // Wrapper
    @NonNull
    private final SimInformationWrapper simManager;

    /**
     * Creates the provider and its WiFi tracker
     *
     * @param context           the android context
     * @param config            the coverage configuration
     * @param kernelManager     the kernel manager
     * @param permissionChecker the permission checker
     * @param snapshotCallback  snapshot callback
     * @param simManager        the sim manager
     * @param dispatcher        default dispatcher
     * @param client            the client
     * @param looper            the provider looper
     */
    public SlmCoverageProvider(@NonNull Context context, @NonNull DetailedCriteria config, @NonNull KernelManager kernelManager, @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback, @NonNull SimInformationWrapper simManager, @NonNull KpiProviderService dispatcher, @NonNull LocationClient client, @NonNull Looper looper) {
        // The dispatcher is stored here as well as passed to the superclass, because the listeners
        // and trackers use it directly.
        super(context, config, kernelManager, permissionChecker, dispatcher, client, looper, snapshotCallback, 3);

        this.dispatcher = dispatcher;
        this.wifiTracker = new WifiCoverageTracker(dispatcher);
        this.simManager = simManager;
    }

    /**
     * Starts or stops the provider when the location permissions change
     */
    @Override
    public void onInit() {
        EQLog.i("V3D-EQ-KPI-PROVIDER", "alertPermissionsChange()");
        // Re-evaluated on each init: with the location group granted, an idle provider is enabled;
        // without it, the provider is disabled even if it is not running.
        if (permissionChecker.isGroupGranted(EQPermissionsGroup.PERMISSION_GROUP_LOCATION)) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    @Override
    public String[] getRequiredPermissions2() {
        return LOCATION_PERMISSIONS;
    }

    @Override
    public boolean isEnabledByConfig() {
        return getConfig().isEnabled();
    }

    /**
     * Registers the radio and WiFi listeners and creates a tracker for every SIM
     */
    @Override
    public void onEnable() {
        EQLog.v(TAG_SLM, "Start SLM Coverage");

        // Prevents registering a second pair of listeners on top of the first; running is only set
        // once registration has succeeded.
        if (running.get()) {
            EQLog.w("V3D-EQ-KPI-PROVIDER", "Coverage service is already running");
            return;
        }

        if (isEnabledByConfig()) {
            EQLog.i(TAG_SLM, "Service is enabled");

            // When permissions or config are missing, nothing is registered and running stays
            // false, so a later onInit can retry.
            if (permissionChecker.arePermissionsGranted(LOCATION_PERMISSIONS)) {
                // Init callback for every radio change
                radioListener = new KpiProviderCallback() {
                    @Override
                    public void onKpiEvent(EQKpiEvents eventType, long timestamp,
                                           boolean isAppForeground,
                                           EQKpiEventInterface eventKpi, EQSnapshotKpi snapshotKpi) {
                        // Only radio events are handled here; getEvents below subscribes to the
                        // same two types.
                        if (eventType == EQKpiEvents.RADIO_NETSTAT_CHANGED || eventType == EQKpiEvents.RADIO_RSSI_CHANGED) {
                            EQRadioKpiPart radioInfo = snapshotKpi.getRadioInfo();

                            EQLog.i(TAG_SLM, "Receive radio information : " + radioInfo + " For event : EVENT_ON_RADIO_CHANGE");

                            // Radio changes are ignored in network mode 1
                            if (getConfig().getMinSignal() != 1) {
                                if (eventKpi instanceof EQRadioRssiChanged) {
                                    EQRadioRssiChanged event = (EQRadioRssiChanged) eventKpi;
                                    // A slot with no tracker, such as a SIM that appeared after
                                    // onEnable, yields null here, and applyRadioChange then
                                    // ignores the event.
                                    SimCoverageTracker slmCoverageTracker = trackers.get(event.getSimIdentifier().getSlotIndex());

                                    applyRadioChange(slmCoverageTracker, radioInfo);
                                }

                                if (eventKpi instanceof EQRadioNetstatChanged) {
                                    EQRadioNetstatChanged event = (EQRadioNetstatChanged) eventKpi;
                                    SimCoverageTracker slmCoverageTracker = trackers.get(event.getSimIdentifier().getSlotIndex());

                                    applyRadioChange(slmCoverageTracker, radioInfo);
                                }
                            }
                        }
                    }

                    @Override
                    @NonNull
                    public HashSet<EQKpiEvents> getEvents() {
                        HashSet<EQKpiEvents> events = new HashSet<>(2);
                        events.add(EQKpiEvents.RADIO_RSSI_CHANGED);
                        events.add(EQKpiEvents.RADIO_NETSTAT_CHANGED);

                        return events;
                    }

                    @Override
                    public String getIdentifier() {
                        // Both listeners return the same identifier.
                        return "COVERAGE";
                    }
                };

                // Update listeners
                dispatcher.updateProviders(radioListener);

                // Init callback for every WiFi change
                wifiListener = new KpiProviderCallback() {
                    @Override
                    public void onKpiEvent(EQKpiEvents eventType, long timestamp, boolean isAppForeground, EQKpiEventInterface eventKpi, EQSnapshotKpi snapshotKpi) {
                        if (eventType == EQKpiEvents.WIFI_RSSI_CHANGED) {
                            EQWiFiKpiPart wiFiInfo = snapshotKpi.getWiFiInfo();

                            EQLog.i(TAG_SLM, "Receive wifi information: " + wiFiInfo + " For event : EVENT_ON_WIFI_CHANGE");

                            // WiFi changes are ignored in network mode 0
                            if (getConfig().getMinSignal() != 0) {
                                // The thresholds are read from the config on every event, so
                                // config changes apply to the next sample without re-enabling.
                                if (wifiTracker.detectChange(wiFiInfo, getConfig().getMaxSignal(), getConfig().getMinQuality(),
                                        getConfig().getMaxQuality(), getConfig().getOffset(), getConfig().isEnabled())) {
                                    // The current time in milliseconds becomes both the session id
                                    // and the scenario id of the built KPI.
                                    collectGps(wifiTracker.buildKpi(System.currentTimeMillis()));
                                    // Reopening right after the build means the next KPI starts
                                    // from this point; the first activation only opens a fresh
                                    // KPI, and later ones also seed it with the last WiFi sample
                                    // as start.
                                    wifiTracker.activate();
                                }
                            }
                        }
                    }

                    @Override
                    @NonNull
                    public HashSet<EQKpiEvents> getEvents() {
                        HashSet<EQKpiEvents> events = new HashSet<>(2);
                        events.add(EQKpiEvents.WIFI_RSSI_CHANGED);
                        // WIFI_STATUS_CHANGED is subscribed to, but onKpiEvent acts only on
                        // WIFI_RSSI_CHANGED, so status events produce no KPI.
                        events.add(EQKpiEvents.WIFI_STATUS_CHANGED);

                        return events;
                    }

                    @Override
                    public String getIdentifier() {
                        return "COVERAGE";
                    }
                };

                // Update listeners
                dispatcher.updateProviders(wifiListener);

                // Restart KPI
                for (int i = 0; i < trackers.size(); i++) {
                    trackers.get(i).startKpi();
                }
                // Opens a fresh WiFi KPI for this enable cycle while keeping the tracker's last
                // WiFi sample.
                wifiTracker.restartKpi();

                // Our provider is running
                running.set(true);

                // Init trackers on sims
                for (SimIdentifier simIdentifier : simManager.getSimIdentifiers()) {
                    // New trackers start with no radio sample, so the first event for each slot
                    // only records a baseline and can never produce a KPI.
                    trackers.put(simIdentifier.getSlotIndex(), new SimCoverageTracker(simIdentifier, dispatcher));
                }
            } else {
                EQLog.i(TAG_SLM, "Miss ACCESS_COARSE_LOCATION and/or ACCESS_FINE_LOCATION permission to run properly");
            }
        } else {
            EQLog.i(TAG_SLM, "Service is disabled");
        }
    }

    /**
     * Unregisters the listeners and drops the trackers
     */
    @Override
    public void onDisable() {
        EQLog.v(TAG_SLM, "stopProvider()");

        // Clearing the map makes late radio events find no tracker and be ignored, and onEnable
        // builds new trackers.
        running.set(false);
        trackers.clear();

        // Destroy listeners
        if (radioListener != null) {
            dispatcher.notifyProviders(radioListener);
            radioListener = null;
        }
        if (wifiListener != null) {
            dispatcher.notifyProviders(wifiListener);
            wifiListener = null;
        }
    }

    /**
     * Shared by both radio event types. The config values are passed in the tracker's parameter
     * order, and on a detected change the tracker's KPI is built with the current time as id, sent
     * to collectGps and then reopened through activate, which seeds the new KPI with the last
     * radio sample after the first activation.
     */
    private void applyRadioChange(@Nullable SimCoverageTracker coverageTracker, @NonNull EQRadioKpiPart radioPart) {
        if (coverageTracker != null) {
            if (coverageTracker.detectChange(radioPart, getConfig().getMaxSignal(), getConfig().getMinQuality(),
                    getConfig().getMaxQuality(), getConfig().getOffset(), getConfig().isEnabled())) {
                collectGps(coverageTracker.buildKpi(System.currentTimeMillis()));
                coverageTracker.activate();
            }
        }
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
        // The provider enriches no KPI; callers receive null.
        return null;
    }

    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        // Reports no KPI type as supported, so this provider only produces KPIs from its own
        // listeners.
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface kpi) {
        return false;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // Returns null rather than an empty list, so callers must handle a missing dependency
        // list.
        return null;
    }
}
