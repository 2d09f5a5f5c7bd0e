/*
 * Follows screen on/off events from the KPI provider and tells a listener when the screen state
 * changes. start() first reads the current state through fillKpiPart, stores it in screenOn, then
 * registers for events. onKpiEvent() compares each SCREEN_STATE_CHANGED value with the stored flag
 * and notifies only on a flip. stop() unregisters; the flag keeps its last value.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQScreenStateChanged;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenTrigger implements Trigger, KpiProviderCallback {

    public interface ScreenListener {
        void onScreenStateChanged(boolean screenOn);
    }

    @NonNull
    private final ScreenListener listener;

    @NonNull
    private final KpiProviderService provider;

    /**
     * This flag holds the last known screen state and is compared against every incoming event.
     */
    @NonNull
    private final AtomicBoolean screenOn = new AtomicBoolean(false);

    public ScreenTrigger(@NonNull final KpiProviderService provider,
                         @NonNull final ScreenListener listener) {
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public void start() {
        // Seeding from the provider before registering means the first event is compared with the
        // real state. If the screen is already on, a first "on" event is then not reported.
        final EQScreenKpiPart screenKpiPart = provider.fillKpiPart(new EQScreenKpiPart());
        screenOn.set(screenKpiPart.isScreenOn());
        provider.registerCallback(this);
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        return new HashSet<EQKpiEvents>() {{
            add(EQKpiEvents.SCREEN_STATE_CHANGED);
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
        if (eventId == EQKpiEvents.SCREEN_STATE_CHANGED) {
            // This local variable shadows the field; this.screenOn refers to the stored flag.
            final boolean screenOn = ((EQScreenStateChanged) e).isScreenOn();
            // Example: the stored value is true and an "off" event arrives, so the flag becomes
            // false and the listener receives false. A second "off" event fails the swap and
            // produces no call.
            if (this.screenOn.compareAndSet(!screenOn, screenOn)) {
                listener.onScreenStateChanged(screenOn);
            }
        }
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // This is a fixed string that the method returns unchanged.
        return "com.v3d.equalcore.internal.services.application.statistics.providers.trigger.triggers.ScreenTrigger";
    }
}
