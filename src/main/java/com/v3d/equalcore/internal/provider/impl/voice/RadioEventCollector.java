/*
 * Manages one EQRadioEventKpiPart per SIM slot. startCollection creates a fresh part for every
 * given SIM, stores it by slot index and asks the provider to start filling it; stopCollection
 * hands those stored parts back to the provider to stop. Parts stay in the array after stopping,
 * so getPartForSlot can still read them. stopCollection must follow startCollection, since it
 * looks up what startCollection stored.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.List;

class RadioEventCollector {

    RadioEventCollector(@NonNull KpiProviderService provider, @NonNull List<SimIdentifier> simIdentifiers) {
        this.provider = provider;
        this.simIdentifiers = simIdentifiers;
    }

    /**
     * Start collecting radio events
     */
    void startCollection() {
        // Create radio events for each SIM and start collection
        for (SimIdentifier simIdentifier : simIdentifiers) {
            EQRadioEventKpiPart radioEvents = new EQRadioEventKpiPart();
            // Keyed by slot index, so two identifiers with the same slot leave only the last part
            // in the array.
            radioEventParts.put(simIdentifier.getSlotIndex(), radioEvents);
            // Ask provider to start collection
            provider.startKpiForSlot(simIdentifier.getSlotIndex(), radioEvents);
        }
    }

    /**
     * Stop collecting radio events
     */
    void stopCollection() {
        // Stop radio events collection
        for (SimIdentifier simIdentifier : simIdentifiers) {
            provider.stopKpiForSlot(simIdentifier.getSlotIndex(), radioEventParts.get(simIdentifier.getSlotIndex()));
        }
    }

    @NonNull
    OptionalValue<EQRadioEventKpiPart> getPartForSlot(int slotIndex) {
        return getPartFromArray(slotIndex, radioEventParts);
    }

    @NonNull
    @VisibleForTesting
    OptionalValue<EQRadioEventKpiPart> getPartFromArray(int slotIndex, @NonNull SparseArray<EQRadioEventKpiPart> collection) {
        // Returns an empty OptionalValue for a slot with no part, e.g. slot 1 when only slot 0 was
        // collected, so callers never receive null.
        if (collection.get(slotIndex) != null) {
            return new OptionalValue<>(collection.get(slotIndex));
        } else {
            return new OptionalValue<>();
        }
    }

    @NonNull
    private final KpiProviderService provider;

    @NonNull
    private final List<SimIdentifier> simIdentifiers;

    @NonNull
    private final SparseArray<EQRadioEventKpiPart> radioEventParts = new SparseArray<>();

}
