/*
 * Turns radio bearer events into per-slot changes of network generation. start registers the
 * trigger with the provider for RADIO_BEARER_CHANGED only. Each event's network type is reduced to
 * its generation and stored under the slot index, and the listener hears of it only when that
 * slot's stored value changes. stop unregisters the trigger and forgets all slots.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports, per SIM slot, the network generation changes seen in RADIO_BEARER_CHANGED events.
 */
public class BearerGenerationTrigger implements Trigger, KpiProviderCallback {

    public interface GenerationListener {
        void onGenerationChanged(@NonNull EQNetworkGeneration generation, @NonNull SimIdentifier simIdentifier);
    }

    @NonNull
    private final GenerationListener listener;

    @NonNull
    private final KpiProviderService provider;

    /**
     * Last generation seen for each SIM slot index; it has no entry for a slot until that slot's
     * first event.
     */
    @NonNull
    private final Map<Integer, EQNetworkGeneration> generationBySlot = new ConcurrentHashMap<>();

    public BearerGenerationTrigger(@NonNull final KpiProviderService provider,
                                   @NonNull final GenerationListener listener) {
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public void start() {
        provider.registerCallback(this);
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        // A new set is built on every call with a double-brace anonymous subclass, and it always
        // holds just this one event.
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.RADIO_BEARER_CHANGED);
        }};
    }

    @Override
    public void stop() {
        provider.unregisterCallback(this);
        // Clearing means that after a restart, the first event of every slot is reported again,
        // even if its generation is unchanged.
        generationBySlot.clear();
    }

    @Override
    public void onKpiEvent(EQKpiEvents eventId,
                           long timestamp,
                           boolean isPreview,
                           EQKpiEventInterface e,
                           EQSnapshotKpi snapshot) {
        if (eventId == EQKpiEvents.RADIO_BEARER_CHANGED) {
            // The cast relies on RADIO_BEARER_CHANGED always carrying an EQRadioBearerChanged.
            final EQRadioBearerChanged bearerChanged = (EQRadioBearerChanged) e;
            // A missing network type is reported as UNKNOWN instead of being skipped.
            final EQNetworkGeneration generation = bearerChanged.getNetworkType() != null
                    ? bearerChanged.getNetworkType().getGeneration() : EQNetworkGeneration.UNKNOWN;
            // put returns the previous generation, or null for a new slot, so the first event of a
            // slot always notifies. For example, a slot that sees G, then G again, then H notifies
            // twice.
            final SimIdentifier simIdentifier = bearerChanged.getSimIdentifier();
            // Notify only when the generation of this slot actually changes
            if (generationBySlot.put(simIdentifier.getSlotIndex(), generation) != generation) {
                listener.onGenerationChanged(generation, simIdentifier);
            }
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        return "com.v3d.equalcore.internal.services.application.statistics.providers.trigger.triggers.BearerGenerationTrigger";
    }
}
