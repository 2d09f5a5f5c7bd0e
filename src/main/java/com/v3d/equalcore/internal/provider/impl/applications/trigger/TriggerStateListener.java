/*
 * Single listener that every trigger reports to. It implements each trigger's callback interface
 * with a default method that forwards to one of its own setters, so an implementor only writes the
 * setters, dispatchSnapshot and updateForeground. The SIM-scoped callbacks pass their
 * SimIdentifier through unchanged; screen state has no SIM.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.AppOpsUsageTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.BearerGenerationTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.DataTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.RoamingTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.ScreenTrigger;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers.TetheringStatusTrigger;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Receives the state changes that the triggers report. A change of the usage access asks for a
 * full snapshot.
 */
public interface TriggerStateListener extends AppOpsUsageTrigger.UsageAccessListener, BearerGenerationTrigger.GenerationListener,
        DataTrigger.DataActivityListener, RoamingTrigger.RoamingListener, ScreenTrigger.ScreenListener,
        TetheringStatusTrigger.TetheringListener {

    void setDataActivity(boolean hasActiveData, @NonNull SimIdentifier simIdentifier);

    /**
     * The only call to it in this interface passes false, from onUsageAccessChanged.
     */
    void dispatchSnapshot(boolean onlyData);

    /**
     * No trigger callback in this interface forwards to this method.
     */
    void updateForeground(@NonNull ApplicationInfo applicationInfo, boolean hasForeground);

    void setTethering(boolean tethering, @NonNull SimIdentifier simIdentifier);

    void setScreenOn(boolean screenOn);

    void setRoaming(boolean roaming, @NonNull SimIdentifier simIdentifier);

    void setGeneration(@NonNull EQNetworkGeneration generation, @NonNull SimIdentifier simIdentifier);

    @Override
    default void onUsageAccessChanged(boolean enabled) {
        // A change in usage access updates no single state; it requests a snapshot with onlyData
        // set to false instead.
        dispatchSnapshot(false);
    }

    @Override
    default void onGenerationChanged(@NonNull EQNetworkGeneration generation, @NonNull SimIdentifier simIdentifier) {
        // Overriding one of these defaults bypasses the matching setter, so the override and the
        // setter must then be kept consistent by hand.
        setGeneration(generation, simIdentifier);
    }

    @Override
    default void onDataActivityChanged(boolean hasActiveData, @NonNull SimIdentifier simIdentifier) {
        setDataActivity(hasActiveData, simIdentifier);
    }

    @Override
    default void onRoamingChanged(boolean roaming, @NonNull SimIdentifier simIdentifier) {
        setRoaming(roaming, simIdentifier);
    }

    @Override
    default void onScreenStateChanged(boolean screenOn) {
        setScreenOn(screenOn);
    }

    @Override
    default void onTetheringChanged(boolean tethering, @NonNull SimIdentifier simIdentifier) {
        setTethering(tethering, simIdentifier);
    }
}
