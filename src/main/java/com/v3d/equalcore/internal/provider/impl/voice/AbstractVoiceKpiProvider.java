/*
 * Keeps one call-state listener per SIM subscription and turns each call-state change into a
 * VOICE_CALL_STATE_CHANGED snapshot event. The SIM provider's callback diffs the old and new SIM
 * lists by subscription id, starting a listener on a subscription-scoped TelephonyManager for
 * added SIMs and stopping it for removed ones. onEnable and onDisable restart or stop whatever
 * listeners are already in the map. On a call-state change a listener fills a snapshot with radio
 * and SIM data for its slot plus device-wide WiFi and battery data, then passes it to eventSink.
 * Changes to the listener map happen under the instance lock.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.radio.sim.SimInformation;
import com.v3d.android.library.radio.sim.SimInformationProvider;
import com.v3d.android.library.radio.sim.SimInformationProviderCallback;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStateChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Listens for call state changes on each SIM and reports them as
 * {@link EQKpiEvents#VOICE_CALL_STATE_CHANGED} events.
 */
public abstract class AbstractVoiceKpiProvider extends KpiProvider<TrackedEntryCriteria> implements SimInformationProviderCallback {

    /**
     * Resolves the system TelephonyManager, kept nullable because with no manager no SIM listener
     * is ever created, and takes the SIM information provider from
     * providerManager.startInternal().
     */
    public AbstractVoiceKpiProvider(@NonNull Context context, @NonNull TrackedEntryCriteria criteria, @NonNull KernelManager kernelConfig,
                             @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService providerManager,
                             @NonNull LocationClient locationClient, @NonNull final Looper looper,
                             @NonNull KpiProviderService.SnapshotCallback callback, int importance) {
        super(context, criteria, kernelConfig, permissionChecker, providerManager, locationClient, looper, callback, importance);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        simInformationProvider = providerManager.startInternal().getSimProvider();
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // Declares EQVoiceKpi as the single KPI type this provider depends on.
        ArrayList<Class<? extends EQKpiInterface>> list = new ArrayList<>(1);
        list.add(EQVoiceKpi.class);
        return list;
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // A new set is built on each call, holding only the call-state event.
        HashSet<EQKpiEvents> events = new HashSet<>();
        events.add(EQKpiEvents.VOICE_CALL_STATE_CHANGED);
        return events;
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
        // This provider only emits events: enrichKpi, isReleasable and isSupported all throw when
        // called.
        throw new UnsupportedOperationException();
    }

    @Override
    @CallSuper
    public void onEnable() {
        // Restarts the listeners left in the map by a previous onDisable, under the same lock that
        // onSimInformationsChanged holds while changing the map; the SIM callback is registered
        // only afterwards.
        synchronized (this) {
            for (SimCallStateListener listener : simListeners.values()) {
                listener.startListening();
            }
        }
        simInformationProvider.addCallback(this);
    }

    @Override
    @CallSuper
    public void onDisable() {
        // Unregisters the SIM callback and stops the listeners in simListeners. onEnable starts
        // them again.
        simInformationProvider.removeCallback(this);
        synchronized (this) {
            for (SimCallStateListener listener : simListeners.values()) {
                listener.stopListening();
            }
        }
    }

    /**
     * Diffs the two lists by subscription id: removals are processed before additions, and a SIM
     * present in both lists keeps its running listener. Example: previous [sub 1, sub 2] and new
     * [sub 2, sub 3] stops the listener for sub 1 and starts one for sub 3.
     */
    @Override
    public synchronized void onSimInformationsChanged(@NonNull List<? extends SimInformation> previousSims,
                                                      @NonNull List<? extends SimInformation> newSims) {
        // Check for removed SIMs
        for (SimInformation information : previousSims) {
            if (!hasMatchingSim(newSims, information)) {
                stopSimListener(information);
            }
        }
        // Check for new SIMs
        for (SimInformation information : newSims) {
            if (!hasMatchingSim(previousSims, information)) {
                startSimListener(information);
            }
        }
    }

    private boolean hasMatchingSim(@NonNull List<? extends SimInformation> set, @NonNull SimInformation searched) {
        for (SimInformation information : set) {
            Integer infoId = information.getSubscriptionIdentifier(),
                    searchedId = searched.getSubscriptionIdentifier();
            // The identity check covers two null ids, so SIMs without a subscription id match each
            // other; otherwise the boxed ids are compared by value, so 3 and 3 match even as
            // different Integer objects.
            if (infoId == searchedId || (infoId != null && infoId.equals(searchedId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface kpi) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        throw new UnsupportedOperationException();
    }

    private void startSimListener(@NonNull SimInformation simInformation) {
        TelephonyManager manager = telephonyManager;
        Integer subId = simInformation.getSubscriptionIdentifier();
        // Nothing is registered without a TelephonyManager, without a subscription id, or below
        // API 24 (N), where createForSubscriptionId is unavailable, so such SIMs produce no
        // call-state events.
        if (manager != null && subId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager = manager.createForSubscriptionId(subId);
            SimCallStateListener listener = new SimCallStateListener(simInformation, manager);
            // Map keys rely on SimInformation's equals and hashCode; a listener already stored
            // under the key is replaced and stopped, so the map never leaves two registrations
            // running for one key.
            SimCallStateListener previous = simListeners.put(simInformation, listener);
            if (previous != null) {
                previous.stopListening();
            }
            listener.startListening();
        }
    }

    private void stopSimListener(@NonNull SimInformation simInformation) {
        // Removing before stopping leaves no entry behind, so a later startSimListener for the
        // same SIM starts fresh; a SIM not in the map is ignored.
        SimCallStateListener listener = simListeners.remove(simInformation);
        if (listener != null) {
            listener.stopListening();
        }
    }

    @Nullable
    protected final TelephonyManager telephonyManager;

    @NonNull
    private Map<SimInformation, SimCallStateListener> simListeners = new HashMap<>();

    @NonNull
    private final SimInformationProvider simInformationProvider;

    // This class listen to voice call event
    private class SimCallStateListener {

        /**
         * The TelephonyManager passed in is already scoped to this SIM's subscription, so
         * LISTEN_CALL_STATE reports call states for that subscription.
         */
        SimCallStateListener(@NonNull SimInformation simInformation, @NonNull TelephonyManager telephonyManager) {
            this.simInformation = simInformation;
            this.telephonyManager = telephonyManager;
        }

        /**
         * Stop listening for call state changes
         */
        public void stopListening() {
            // Registering the same listener with LISTEN_NONE unregisters it, so start and stop can
            // alternate as onEnable and onDisable do.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        /**
         * Start listening for call state changes
         */
        public void startListening() {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        @NonNull
        private final SimInformation simInformation;

        @NonNull
        private TelephonyManager telephonyManager;

        //
        // Listening for phone state
        //
        @NonNull
        private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

            /**
             * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
             */
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                Integer slotIndex = simInformation.getSlotIndex();
                Integer subIndex = simInformation.getSubscriptionIdentifier();
                // Events are dropped when the SIM has no slot index, since the snapshot is filled
                // per slot; a missing subscription id is sent as -1.
                if (slotIndex != null) {
                    SimIdentifier identifier = new SimIdentifier(slotIndex, subIndex != null ? subIndex : -1);

                    // The two timestamps come from separate clock reads: the first is the event
                    // time passed to onSnapshot, the second stamps the snapshot, so they can
                    // differ by a millisecond.
                    long timestampLong = System.currentTimeMillis();
                    long timestampDouble = System.currentTimeMillis();
                    // Radio and SIM parts are filled for this listener's slot only, while the WiFi
                    // and battery parts are device-wide.
                    EQSnapshotKpi snapshot = new EQSnapshotKpi();
                    snapshot.setTimeStamp(timestampDouble);

                    //Radio
                    providerManager.fillKpiForSlot(identifier.getSlotIndex(), snapshot.getRadioInfo());
                    //Sim
                    providerManager.fillKpiForSlot(identifier.getSlotIndex(), snapshot.getSimInfo());
                    //WiFi
                    providerManager.fillKpi(snapshot.getWiFiInfo());
                    //Battery
                    providerManager.fillKpi(snapshot.getBatteryInfo());

                    // Set technology bearer.
                    if (snapshot.getWiFiInfo().getStatus() == EQWiFiStatus.CONNECTED) {
                        // The bearer is WIFI whenever WiFi reports CONNECTED, even during a
                        // cellular call; otherwise it is the radio technology just filled for the
                        // slot.
                        snapshot.getTechnologyInfo().setTechnologyBearer(EQNetworkType.WIFI);
                    } else {
                        // Set technology bearer.
                        snapshot.getTechnologyInfo().setTechnologyBearer(snapshot.getRadioInfo().getTechnology());
                    }
                    // The raw TelephonyManager call state is forwarded unchanged together with the
                    // slot and subscription identifier.
                    EQVoiceCallStateChanged event = new EQVoiceCallStateChanged(state, identifier);
                    // Send event
                    eventSink.onSnapshot(EQKpiEvents.VOICE_CALL_STATE_CHANGED, event, timestampLong, snapshot);
                }
            }
        };
    }

}
