/*
 * Keeps one radio KPI collector per SIM slot and uses the collectors to register radio event KPIs,
 * fill radio KPI parts and pass their events on to the provider base class. onInit turns
 * collection on when both location and phone-state permissions are held, and off otherwise.
 * onEnable builds the collectors and then sets the running flag; onDisable clears the flag before
 * stopping and dropping them. Every public entry point checks the running flag first and returns
 * false, or the unchanged KPI, when it is off. The single-slot calls resolve the preferred SIM's
 * slot and delegate to the slot-indexed variant, which looks the collector up in the shared slot
 * map.
 */
package com.v3d.equalcore.internal.provider.radio;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.ScreenOnCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPartExtended;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.KpiSlotValidator;
import com.v3d.equalcore.internal.provider.KpiTransformer;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state.CellIdExtractorHolder;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.radio.listener.RadioEventListener;
import com.v3d.equalcore.internal.provider.radio.listener.RadioKpiCollector;
import com.v3d.equalcore.internal.provider.radio.listener.RadioReceiver;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The provider is also the listener given to its own collectors, so events they raise come back
 * through onKpiEvent and onSnapshotEvent.
 */
public class RadioProvider extends KpiProvider<ScreenOnCriteria> implements KpiTransformer, KpiSlotValidator, RadioEventListener {

    // Private Tag
    private static final String TAG = "V3D-EQ-RADIO";
    /**
     * Permission mandatory for running the provider
     */
    private static final String[] PERMISSIONS =
            {
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE
            };

    /**
     * Radio Context
     */
    @NonNull
    private RadioContext radioContext;

    /**
     * Radio event receiver for CA informations
     */
    private RadioReceiver receiver;
    /**
     * Guards the shared receiver: it goes from false to true on registration and from true to
     * false on unregistration. Repeated startTracker calls therefore register the receiver only
     * once, and a second unregister call does nothing.
     */
    private AtomicBoolean receiverRegistered;

    /**
     * Manager to send event to the different component of the application.
     */
    @NonNull
    private LocalBroadcastManager broadcastManager;

    /**
     * EQEvent dispatcher
     */
    @NonNull private KpiProviderService dispatcher;

    /**
     * SimProvider for SIM fetching operations
     */
    @NonNull private SimInformationWrapper simProvider;

    /**
     * RadioProvider specific
     */
    @NonNull private Looper looper2;
    /**
     * Collectors keyed by SIM slot index, filled through startTracker in onEnable and emptied in
     * onDisable. Starting a tracker for a slot that already has one replaces the map entry.
     */
    @NonNull private HashMap<Integer, RadioKpiCollector> trackersBySlot;
    /**
     * Passed unchanged to each collector this provider creates.
     */
    @NonNull private TelephonyProxy scheduler;
    @NonNull private CellIdExtractorHolder radioMonitor;

    @NonNull private SdkCubeDatabase metricsSink;

    /**
     * Method called to create a Collector on telephony manager and register it to broadcast.
     *
     * @param slotIndex  the int of slot sim collected.
     * @param simIdentifier sim information (identifier,name, ...) for the slot
     */
    private void startTracker(int slotIndex, @NonNull SimIdentifier simIdentifier) {

        // Create the data collector for the sim slot
        RadioKpiCollector collector = new RadioKpiCollector(getAppContext(), scheduler, simIdentifier,
                this.receiver, this, broadcastManager, dispatcher, looper2,
                radioMonitor, metricsSink, radioContext);

        // Add to map
        trackersBySlot.put(slotIndex, collector);

        // Start collecting information
        collector.startCollecting();

        // Register the ready state on the receiver
        registerReceiver();
        // Loc update
        GsmCellLocation.requestLocationUpdate();
    }

    /**
     * Registers the shared receiver only on the first call after construction or after
     * unregisterReceiver. The compare-and-set makes the check and the flag update one atomic step,
     * so two callers cannot both register.
     */
    private void registerReceiver() {
        // Register the ready state on the receiver
        if (receiverRegistered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sec.android.LTE_CA_PARAMETER");
            filter.addAction("com.sec.android.LTE_WIDEBAND_INFO");
            filter.addAction("com.lge.systemui.ACTION_Italy_CAT_6_CA_INDICATOR");
            // The service-state action is added only when the manufacturer string starts with
            // "Sony"; other devices listen to the three vendor actions only.
            if (Build.MANUFACTURER.startsWith("Sony")) {
                filter.addAction("android.intent.action.SERVICE_STATE");
            }
            getAppContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters only when the flag was true, and resets it in the same atomic step so a later
     * registerReceiver can register again.
     */
    private void unregisterReceiver() {
        if (null != receiver && receiverRegistered.compareAndSet(true, false)) {
            // The context throws IllegalArgumentException for a receiver it does not hold; that
            // exception is swallowed, so this step never fails onDisable.
            try {
                getAppContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Receiver already unregistered
            }
        }
    }

    /**
     * Check if a Radio event could be registered.
     *
     * @param eqKpi the KPI to register
     * @return true if this EQKpi could be registered, false otherwise
     */
    @Override
    public boolean isSupported(EQKpiInterface eqKpi) {

        // While stopped, no event KPI is attached to a collector.
        if (!running.get()) {
            EQLog.d(TAG, "Try to start Collect on radio when provider is off");
            return false;
        }

        //Register EQRadioEventKpi
        if ((eqKpi != null) && (eqKpi instanceof EQRadioEventKpiPart)) {
            // Without a preferred SIM the KPI cannot be mapped to a slot, so it is refused.
            if (null != this.simProvider.getPreferredSim().getValue()) {
                return isValidForCell(simProvider.getPreferredSim().getValue().getSlotIndex(), eqKpi);
            }
        }

        return false;
    }

    /**
     * Registers the event KPI on the given slot's collector and returns that collector's answer.
     * It returns false when the provider is stopped or the slot has no collector. The cast expects
     * an EQRadioEventKpiPart, which isSupported checks before calling.
     */
    @Override
    public boolean isValidForCell(int slotIndex, @NonNull EQKpiInterface eqKpi) {
        if (!running.get()) {
            EQLog.d(TAG, "Try to start Collect on radio when provider is off");
            return false;
        }

        OptionalValue<RadioKpiCollector> tracker = getTrackerForSlot(slotIndex, trackersBySlot);

        if (null != tracker.getValue()) {
            return tracker.getValue().registerRadioEvent((EQRadioEventKpiPart) eqKpi);
        }

        return false;
    }

    /**
     * Runs when permissions may have changed. With both required permissions it starts the
     * provider if stopped; otherwise it calls onDisable, which only clears the flag when no
     * collector exists.
     */
    @Override
    public void onInit() {
        EQLog.i(TAG, "alertPermissionsChange()");
        if (permissionChecker.hasPermissions(new String[][]{PERMISSIONS})) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    @Override
    public String[] getRequiredPermissions2() {
        return PERMISSIONS;
    }

    /**
     * Builds a new set on each call holding the seven radio events this provider declares.
     */
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        HashSet<EQKpiEvents> set = new HashSet<EQKpiEvents>();
        set.add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
        set.add(EQKpiEvents.RADIO_BEARER_CHANGED);
        set.add(EQKpiEvents.RADIO_DATA_STATE_CHANGED);
        set.add(EQKpiEvents.RADIO_RSSI_CHANGED);
        set.add(EQKpiEvents.VOICE_CALL_STATE_CHANGED);
        set.add(EQKpiEvents.RADIO_LOCATION_CHANGED);
        set.add(EQKpiEvents.RADIO_UPDATED);
        return set;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // The capacity of 3 matches the three KPI part classes added below.
        ArrayList<Class<? extends EQKpiInterface>> dep = new ArrayList<>(3);

        // EQRadioKpiPart
        dep.add(EQRadioKpiPart.class);

        // EQRadioKpiPartExtended
        dep.add(EQRadioKpiPartExtended.class);

        // EQRadioEventKpiPart
        dep.add(EQRadioEventKpiPart.class);

        return dep;
    }

    /**
     * Location is required only when DeviceUtils reports that the device has a mobile network.
     */
    @Override
    protected boolean isLocationRequired() {
        return DeviceUtils.hasMobileNetwork(appContext);
    }

    /**
     * Starts a collector for each SIM slot.
     */
    @Override
    public void onEnable() {

        // Already launched
        if (running.get()) {
            // Returning here keeps a second call from creating new collectors over the existing
            // ones.
            EQLog.w(TAG, "Radio service is already running");
            return;
        }

        // Running stays false, so every other entry point keeps refusing work until a later onInit
        // or onEnable succeeds.
        if (!isAvailable()) {
            // Impossible to use the listener without Location / PhoneState access rights
            EQLog.w(
                    TAG,
                    "Miss the ACCESS_COARSE_LOCATION and/or READ_PHONE_STATE permission to listen the radio information");
            return;
        }

        // Is sevice supported and allowed ?
        if (!isEnabledByConfig()) {
            EQLog.i(TAG, "Service disabled");
            return;
        }

        /* On Android 5.1 and above, create the tracker for each SIM slot
         else use the default one */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 22 on, each SIM identifier from the SIM wrapper gets its own collector
            // under its slot index. When the list is empty no collector starts, yet the provider
            // is still marked running below.
            List<SimIdentifier> preferredSimList = simProvider.getSimIdentifiers();
            if (!preferredSimList.isEmpty()) {
                for (SimIdentifier sim : preferredSimList) {
                    startTracker(sim.getSlotIndex(), sim);
                }
            }
        } else {
            // Single tracker on the default slot
            startTracker(0, SimIdentifier.empty);
        }

        // Set provider to running
        running.set(true);
    }

    @Override
    public void onDisable() {
        EQLog.v(TAG, "stopProvider()");
        // The flag is cleared before the collectors stop, so entry points called from now on
        // return early instead of reaching a collector being torn down.
        running.set(false);
        // Any exception in the steps below is swallowed. If a collector throws while stopping, the
        // rest of the loop, the map clearing and the unregistration are skipped.
        try {
            // Parse the trackers of every slot
            for (Integer i : this.trackersBySlot.keySet()) {

                // Retrieve the current tracker
                RadioKpiCollector tracker = this.trackersBySlot.get(i);

                // If not null, stop collect informations
                if (null != tracker) {
                    tracker.stopCollecting();
                }
            }

            // Clear the trakers
            trackersBySlot.clear();

            // Unregister receiver
            unregisterReceiver();

        } catch (Exception e) {
        }
    }

    /**
     * Release counterpart of isSupported: it resolves the preferred SIM slot and asks
     * isValidForSlot to unregister the event KPI. It returns false when stopped, for non-event
     * KPIs or when there is no preferred SIM.
     */
    @Override
    public boolean isReleasable(EQKpiInterface eqKpi) {

        if (!running.get()) {
            EQLog.d(TAG, "Try to stop Collect on radio when provider is off");
            return false;
        }

        //UnRegister EQRadioEventKpi
        if ((eqKpi != null) && (eqKpi instanceof EQRadioEventKpiPart)) {
            if (null != this.simProvider.getPreferredSim().getValue()) {
                return isValidForSlot(simProvider.getPreferredSim().getValue().getSlotIndex(), eqKpi);
            }
        }
        return false;
    }

    /**
     * Unregisters the event KPI from the slot's collector and returns its answer; it returns false
     * when stopped or when no collector is found.
     */
    @Override
    public boolean isValidForSlot(int slotIndex, @NonNull EQKpiInterface eqKpi) {
        if (!running.get()) {
            EQLog.d(TAG, "Try to stop Collect on radio when provider is off");
            return false;
        }

        OptionalValue<RadioKpiCollector> tracker = getTrackerForSlot(slotIndex, trackersBySlot);

        if (null != tracker.getValue()) {
            return tracker.getValue().unregisterRadioEvent((EQRadioEventKpiPart) eqKpi);
        }

        return false;
    }

    /**
     * Fills only EQRadioKpiPart instances, using the preferred SIM's slot. Any other KPI, a call
     * without a preferred SIM, or a call while stopped gets the input back untouched.
     */
    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface eqKpi) {

        if (!running.get()) {
            EQLog.d(TAG, "Try to fill EQRadioKpiPart when provider is off");
            return eqKpi;
        }

        if ((eqKpi instanceof EQRadioKpiPart) && (null != this.simProvider.getPreferredSim().getValue())) {
            return transformKpi(simProvider.getPreferredSim().getValue().getSlotIndex(), eqKpi);
        }
        return eqKpi;
    }

    /**
     * Asks the slot's collector for a fresh reading tagged "FILL" at the current time and copies
     * its fields into the given KPI, which is changed in place and returned. With no collector the
     * KPI comes back unchanged. The argument must be an EQRadioKpiPart, or the cast throws.
     */
    @NonNull
    @Override
    public EQKpiInterface transformKpi(int slotIndex, @NonNull EQKpiInterface eqKpi) {
        if (!running.get()) {
            EQLog.d(TAG, "Try to fill EQRadioKpiPart when provider is off");
            return eqKpi;
        }

        OptionalValue<RadioKpiCollector> tracker = getTrackerForSlot(slotIndex, trackersBySlot);
        EQRadioKpiPart afterProcess = null;

        if (null != tracker.getValue()) {
            afterProcess = tracker.getValue().fetchRadioKpi((EQRadioKpiPart) eqKpi, "FILL", System.currentTimeMillis());
        }

        return copyKpiFields(((EQRadioKpiPart) eqKpi), afterProcess);
    }

    /* --------------------------------------------------------------------------------
     * RADIO EVENT LISTENER
     * -------------------------------------------------------------------------------- */

    @NonNull
    private OptionalValue<RadioKpiCollector> getTrackerForSlot(int slotIndex, @NonNull HashMap<Integer, RadioKpiCollector> trakers) {
        // Returns an empty value for a negative slot or a slot above the map size; otherwise it
        // wraps the map lookup, which is null for a slot without a collector. Example: with
        // collectors at slots 0 and 1, slot 5 gives an empty value, while slot 2 passes the check
        // and gives a null lookup. Callers treat both cases alike by testing getValue for null.
        if ((trakers.size() < slotIndex) || (slotIndex < 0)) {
            return new OptionalValue();
        }
        return new OptionalValue<>(trakers.get(slotIndex));
    }

    @Override
    public void onKpiEvent(@NonNull EQKpiEvents type, @NonNull EQKpiEventInterface event, long timeStamp) {
        // Collector events without a snapshot go to the base class dispatch.
        dispatchEventWithoutSnapshot(type, event, timeStamp);
    }

    @Override
    public void onSnapshotEvent(EQKpiEvents type, EQKpiEventInterface event, long timeStamp, EQSnapshotKpi snapshot) {
        // Collector events that carry a snapshot KPI are passed on together with it.
        dispatchEvent(type, event, timeStamp, snapshot);
    }

    /* --------------------------------------------------------------------------------
     * PRIVATE METHODS USED INTERNALLY
     * -------------------------------------------------------------------------------- */

    @NonNull
    private EQRadioKpiPart copyKpiFields(@NonNull EQRadioKpiPart inputKpi, @Nullable EQRadioKpiPart radioKpi) {
        // A null reading, as when the slot has no collector, leaves the input as it is.
        if (null == radioKpi) {
            return inputKpi;
        }

        // Copies technology, identifiers, band, states, signal values, operator name, network
        // type, timestamp and NR signal fields from the reading into the caller's object, so the
        // caller keeps its own instance.
        inputKpi.setTechnology(radioKpi.getTechnology());
        inputKpi.setMcc(radioKpi.getProtoMcc());
        inputKpi.setMnc(radioKpi.getProtoMnc());
        inputKpi.setBand(radioKpi.getProtoBand());
        inputKpi.setCid(radioKpi.getProtoCid());
        inputKpi.setDataState(radioKpi.getProtoDataState());
        inputKpi.setLac(radioKpi.getProtoLac());
        inputKpi.setNetState(radioKpi.getProtoNetState());
        inputKpi.setRadioKpiPartExtended(radioKpi.getProtoRadioKpiPartExtended());
        inputKpi.setRadioOperatorName(radioKpi.getOperatorName());
        inputKpi.setRssiDbm(radioKpi.getProtoRssiDbm());
        inputKpi.setTelephonyNetworkType(radioKpi.getTelephonyNetworkType());
        inputKpi.setTimestamp(radioKpi.getTimestamp());
        inputKpi.setNrSsRsrp(radioKpi.getNrSsRsrp());
        inputKpi.setNrSsRsrq(radioKpi.getNrSsRsrq());
        inputKpi.setNrSsSinr(radioKpi.getNrSsSinr());

        return inputKpi;
    }

    public RadioProvider(@NonNull Context context, @NonNull ScreenOnCriteria config, @NonNull KernelManager kernelManager,
                         @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                         @NonNull SimInformationWrapper simProvider, @NonNull KpiProviderService providerManager,
                         @NonNull LocationClient locationClient, @NonNull Looper looper, @NonNull TelephonyProxy scheduler,
                         @NonNull CellIdExtractorHolder radioMonitor, @NonNull SdkCubeDatabase metricsSink) {
        // The same looper goes to the base class and, through looper2, to every collector.
        super(context, config, kernelManager, permissionChecker, providerManager, locationClient, looper, snapshotCallback, 1);
        this.radioContext = new RadioContext();
        // A single receiver instance serves every collector as well as the register and unregister
        // calls.
        this.receiver = new RadioReceiver();
        this.receiverRegistered = new AtomicBoolean(false);
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.dispatcher = providerManager;
        this.simProvider = simProvider;
        this.looper2 = looper;
        this.trackersBySlot = new HashMap<>();
        this.scheduler = scheduler;
        this.radioMonitor = radioMonitor;
        this.metricsSink = metricsSink;
    }
}
