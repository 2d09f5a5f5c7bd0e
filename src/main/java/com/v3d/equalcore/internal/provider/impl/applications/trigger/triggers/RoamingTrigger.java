/*
 * Tracks roaming state per SIM from radio network-status events and tells a listener when a SIM
 * enters or leaves roaming. start() registers this callback with the provider, and getEvents()
 * names the single event kind it handles. onKpiEvent() classifies the status, keeps one flag per
 * SIM in roamingBySim, and notifies only when that SIM's flag flips. stop() unregisters but leaves
 * the map untouched, so flags persist across a restart.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RoamingTrigger implements Trigger, KpiProviderCallback {

    public interface RoamingListener {
        void onRoamingChanged(boolean roaming, @NonNull SimIdentifier simIdentifier);
    }

    @NonNull
    private final RoamingListener listener;

    @NonNull
    private final KpiProviderService provider;

    /**
     * Flags are created lazily as not-roaming. A new SIM's first non-roaming event is therefore
     * silent, while its first roaming event notifies.
     */
    @NonNull
    private final ConcurrentHashMap<SimIdentifier, AtomicBoolean> roamingBySim = new ConcurrentHashMap<>();

    public RoamingTrigger(@NonNull final KpiProviderService provider,
                          @NonNull final RoamingListener listener) {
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
        // The anonymous HashSet subclass builds a fresh set on each call, so callers can change it
        // without affecting later calls.
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.RADIO_NETSTAT_CHANGED);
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
        if (eventId == EQKpiEvents.RADIO_NETSTAT_CHANGED) {
            final EQRadioNetstatChanged netstatChanged = (EQRadioNetstatChanged) e;
            // Both ROAMING and ROAMING_INTERNATIONAL count as roaming; every other status counts
            // as not roaming.
            final boolean isRoaming =
                    netstatChanged.getCurrentNetworkStatus() == EQNetworkStatus.ROAMING_INTERNATIONAL
                            || netstatChanged.getCurrentNetworkStatus() == EQNetworkStatus.ROAMING;
            // Notify only when the roaming state of this SIM actually flips
            final SimIdentifier sim = netstatChanged.getSimIdentifier();
            // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent events for the same
            // SIM share one flag.
            AtomicBoolean simRoaming = roamingBySim.computeIfAbsent(sim, s -> new AtomicBoolean(false));
            // Example: a SIM's flag is false and a ROAMING event arrives, so the flag becomes true
            // and the listener is called. A second ROAMING event fails the swap and is ignored.
            // Any non-roaming status then flips the flag back and notifies with false.
            if (simRoaming.compareAndSet(!isRoaming, isRoaming)) {
                listener.onRoamingChanged(isRoaming, netstatChanged.getSimIdentifier());

            }
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // This is a fixed string that the method returns unchanged.
        return "com.v3d.equalcore.internal.services.application.statistics.providers.trigger.triggers.RoamingTrigger";
    }
}
