/*
 * Turns radio data state events into per-slot changes of data activity (on or off). start
 * registers the trigger for RADIO_DATA_STATE_CHANGED only. Each event can be filtered to the
 * preferred SIM, is reduced to connected or not, and is stored under its slot index. The listener
 * is told only when a slot's value flips, and stop unregisters the trigger and empties the slot
 * map.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioDataStateChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports, per SIM slot, whether mobile data is connected, from RADIO_DATA_STATE_CHANGED events.
 * With preferredSimOnly, only the events of the preferred SIM are followed.
 */
public class DataTrigger implements Trigger, KpiProviderCallback {

    public interface DataActivityListener {
        void onDataActivityChanged(boolean hasActiveData, @NonNull SimIdentifier simIdentifier);
    }

    @NonNull
    private final DataActivityListener listener;

    @NonNull
    private final KpiProviderService provider;

    @NonNull
    private final SimInformationWrapper simInformationWrapper;

    /**
     * When set, events from any SIM other than the preferred one are dropped before the slot map
     * is touched.
     */
    private final boolean preferredSimOnly;

    @NonNull
    private final Map<Integer, Boolean> activityBySlot = new ConcurrentHashMap<>();

    public DataTrigger(@NonNull final KpiProviderService provider,
                       @NonNull final SimInformationWrapper simInformationWrapper,
                       final boolean preferredSimOnly,
                       @NonNull final DataActivityListener listener) {
        this.provider = provider;
        this.simInformationWrapper = simInformationWrapper;
        this.preferredSimOnly = preferredSimOnly;
        this.listener = listener;
    }

    @Override
    public void start() {
        provider.registerCallback(this);
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        // A fresh single-element set is built on every call with a double-brace anonymous
        // subclass.
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.RADIO_DATA_STATE_CHANGED);
        }};
    }

    @Override
    public void stop() {
        provider.unregisterCallback(this);
        // After clearing, the first event of each slot following a restart notifies again.
        activityBySlot.clear();
    }

    @Override
    public void onKpiEvent(EQKpiEvents eventId,
                           long timestamp,
                           boolean isPreview,
                           EQKpiEventInterface e,
                           EQSnapshotKpi snapshot) {
        if (eventId == EQKpiEvents.RADIO_DATA_STATE_CHANGED) {
            final EQRadioDataStateChanged dataStateChanged = (EQRadioDataStateChanged) e;
            final SimIdentifier simIdentifier = dataStateChanged.getSimIdentifier();
            // With no preferred SIM, the event is compared against SimIdentifier.empty, so events
            // that carry a real SIM identifier are dropped.
            if (preferredSimOnly && !simIdentifier.equals(simInformationWrapper.getPreferredSim().orElse(SimIdentifier.empty))) {
                return;
            }
            // Only CONNECTED counts as active, and every other data status counts as inactive. put
            // returns the previous Boolean, or null for an unseen slot, and equals with null is
            // false, so the first event always notifies. For example, a slot that gets CONNECTED,
            // CONNECTED, then another status notifies true, then nothing, then false.
            final boolean active = dataStateChanged.getDataState() == EQDataStatus.CONNECTED;
            // Notify only when the data activity of this slot actually flips
            if (!Boolean.valueOf(active).equals(activityBySlot.put(simIdentifier.getSlotIndex(), active))) {
                listener.onDataActivityChanged(active, simIdentifier);
            }
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        return "com.v3d.equalcore.internal.services.application.statistics.providers.trigger.triggers.DataTrigger";
    }
}
