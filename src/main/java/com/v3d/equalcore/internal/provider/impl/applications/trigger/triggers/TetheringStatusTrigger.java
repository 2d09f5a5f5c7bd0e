/*
 * Relays tethering on/off events from the KPI provider to a listener, tagging each notice with the
 * preferred SIM. start() and stop() only register and unregister this callback. onKpiEvent() keeps
 * a single global flag, not one per SIM, and notifies only when that flag flips. The SIM is looked
 * up through SimInformationWrapper at notification time, not taken from the event.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.TetheringStatusChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class TetheringStatusTrigger implements Trigger, KpiProviderCallback {

    public interface TetheringListener {
        void onTetheringChanged(boolean enabled, @NonNull SimIdentifier simIdentifier);
    }

    @NonNull
    private final TetheringListener listener;

    @NonNull
    private final SimInformationWrapper simIdentifierProvider;

    @NonNull
    private final KpiProviderService provider;

    /**
     * The flag starts false and start() does not seed it, so a first "enabled" event notifies
     * while a first "disabled" event is silent. The flag also survives stop(), so after a restart
     * the next event is compared with the last value seen.
     */
    @NonNull
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public TetheringStatusTrigger(@NonNull final KpiProviderService provider,
                                  @NonNull final SimInformationWrapper simIdentifierProvider,
                                  @NonNull final TetheringListener listener) {
        this.listener = listener;
        this.simIdentifierProvider = simIdentifierProvider;
        this.provider = provider;
    }

    @Override
    public void start() {
        provider.registerCallback(this);
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.TETHERING_STATUS_CHANGED);
        }};
    }

    @Override
    public void stop() {
        provider.unregisterCallback(this);
    }

    @Override
    public void onKpiEvent(EQKpiEvents eventId,
                           long timestamp,
                           boolean isPreview,
                           EQKpiEventInterface e,
                           EQSnapshotKpi snapshot) {
        if (eventId == EQKpiEvents.TETHERING_STATUS_CHANGED) {
            // This local variable shadows the field; this.enabled refers to the stored flag.
            final boolean enabled = ((TetheringStatusChanged) e).isEnabled();
            // Example: the stored value is false and an enabled event arrives, so the flag becomes
            // true and the listener is called. A repeated enabled event fails the swap and is
            // ignored.
            if (this.enabled.compareAndSet(!enabled, enabled)) {
                // When no preferred SIM is available, SimIdentifier.empty is passed in its place.
                listener.onTetheringChanged(enabled, simIdentifierProvider.getPreferredSim().orElse(SimIdentifier.empty));
            }
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // No identifier is returned for this trigger, which the @Nullable contract allows.
        return null;
    }
}
