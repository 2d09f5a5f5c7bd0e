/*
 * Keeps the latest TriggerData per SIM slot and turns trigger notifications into before-and-after
 * pairs for a TriggersCallback. The trigger list is created at construction with this object as
 * listener. When a trigger reports a change, the manager copies the stored snapshot with the
 * current time and the new value, passes the old and new snapshots to the callback, then stores
 * the new one. Screen and foreground changes apply to every stored slot; tethering, roaming,
 * generation and data activity target one SIM. The slot map is shared with its creator and updated
 * in place.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TriggerDataManager implements TriggerStateListener, Refreshable {

    @NonNull
    private final ConcurrentHashMap<Integer, TriggerData> dataBySlot;
    @NonNull
    private final ArrayList<Trigger> triggers;
    @NonNull
    private final SimInformationWrapper simTracker;
    /**
     * When null, every SIM is accepted as is; otherwise a SIM not in the list is redirected to
     * SimIdentifier.empty and its slot.
     */
    @Nullable
    private final List<SimIdentifier> simList;

    @NonNull
    private final TriggersCallback callback;

    public TriggerDataManager(@NonNull TriggerListFactory factory, @NonNull ConcurrentHashMap<Integer, TriggerData> dataBySlot, @NonNull SimInformationWrapper simTracker, @Nullable List<SimIdentifier> simList, @NonNull TriggersCallback callback) {
        this.dataBySlot = dataBySlot;
        triggers = factory.createTriggers(this);
        this.simTracker = simTracker;
        this.simList = simList;
        this.callback = callback;
    }

    @NonNull
    public TriggerData getTriggerData(@NonNull SimIdentifier simIdentifier) {
        // Example: with simList holding only slot 0, a request for slot 1 reads the slot of
        // SimIdentifier.empty instead.
        SimIdentifier targetedSimId = (simList == null || simList.contains(simIdentifier)) ? simIdentifier : SimIdentifier.empty;
        TriggerData triggerData = dataBySlot.get(targetedSimId.getSlotIndex());
        OptionalValue<String> lineNumber = simTracker.getLineNumber(targetedSimId);
        // Subscriber value and default-data flag are recomputed from the tracker on each call, so
        // the returned snapshot reflects the current SIMs even when the stored one is older.
        OptionalValue<Boolean> defaultDataSim = computeDefaultDataSim(simTracker, simTracker.getSimIdentifiers(), targetedSimId);
        if (triggerData != null) {
            return triggerData.newBuilder().setSubscriberId(lineNumber).setDefaultDataSim(defaultDataSim).build();
        }
        // No stored snapshot for the slot: a fresh one with all unknown defaults and the current
        // time.
        return new TriggerData.Builder(System.currentTimeMillis(), targetedSimId, lineNumber, defaultDataSim).build();
    }

    /**
     * Start all {@link Trigger} from triggers
     */
    public void startAll() {
        for (Trigger trigger : triggers) {
            trigger.start();
        }
    }

    /**
     * Stop all {@link Trigger} from triggers
     */
    public void stopAll() {
        for (Trigger trigger : triggers) {
            trigger.stop();
        }
    }

    @Override
    public void setDataActivity(boolean hasActiveData, @NonNull SimIdentifier simIdentifier) {
        // The old snapshot comes from getTriggerData, so it already carries refreshed subscriber
        // data; that is what the callback receives as the before value.
        TriggerData oldTrigger = getTriggerData(simIdentifier);
        TriggerData newTrigger = oldTrigger.newBuilderWithTimestamp(System.currentTimeMillis()).setDataActivity(hasActiveData).build();
        callback.onDataActivityChanged(oldTrigger, newTrigger);
        // Stored after the callback, so during the callback the map still holds the previous
        // snapshot.
        dataBySlot.put(targetedSlot(simIdentifier), newTrigger);
    }

    @Override
    public void dispatchSnapshot(boolean onlyData) {
        // Emits the stored snapshots unchanged, one per slot, without touching the map.
        for (Map.Entry<Integer, TriggerData> triggerData : dataBySlot.entrySet()) {
            callback.onSnapshot(triggerData.getValue());
        }
    }

    @Override
    public void updateForeground(@NonNull ApplicationInfo applicationInfo, boolean hasForeground) {
        // Applies to every slot, because the foreground app is not tied to a SIM;
        // ConcurrentHashMap allows putting back under the same key while iterating.
        for (Map.Entry<Integer, TriggerData> triggerData : dataBySlot.entrySet()) {
            TriggerData newTriggerData = triggerData.getValue().newBuilderWithTimestamp(System.currentTimeMillis()).setApplicationInfo(applicationInfo).setForeground(hasForeground).build();
            callback.onForegroundChanged(triggerData.getValue(), newTriggerData);
            dataBySlot.put(triggerData.getKey(), newTriggerData);
        }
    }

    @Override
    public void setTethering(boolean tethering, @NonNull SimIdentifier simIdentifier) {
        TriggerData oldTrigger = getTriggerData(simIdentifier);
        TriggerData newTrigger = oldTrigger.newBuilderWithTimestamp(System.currentTimeMillis()).setTetheringOn(tethering).build();
        callback.onTetheringChanged(oldTrigger, newTrigger);
        dataBySlot.put(targetedSlot(simIdentifier), newTrigger);
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        for (Map.Entry<Integer, TriggerData> triggerData : dataBySlot.entrySet()) {
            TriggerData newTriggerData = triggerData.getValue().newBuilderWithTimestamp(System.currentTimeMillis()).setScreenOn(screenOn).build();
            callback.onScreenChanged(triggerData.getValue(), newTriggerData);
            dataBySlot.put(triggerData.getKey(), newTriggerData);
        }
    }

    @Override
    public void setRoaming(boolean roaming, @NonNull SimIdentifier simIdentifier) {
        TriggerData oldTrigger = getTriggerData(simIdentifier);
        TriggerData newTrigger = oldTrigger.newBuilderWithTimestamp(System.currentTimeMillis()).setRoamingOn(roaming).build();
        callback.onRoamingChanged(oldTrigger, newTrigger);
        dataBySlot.put(targetedSlot(simIdentifier), newTrigger);
    }

    @Override
    public void setGeneration(@NonNull EQNetworkGeneration generation, @NonNull SimIdentifier simIdentifier) {
        TriggerData oldTrigger = getTriggerData(simIdentifier);
        TriggerData newTrigger = oldTrigger.newBuilderWithTimestamp(System.currentTimeMillis()).setGeneration(generation).build();
        callback.onGenerationChanged(oldTrigger, newTrigger);
        dataBySlot.put(targetedSlot(simIdentifier), newTrigger);
    }

    private int targetedSlot(@NonNull SimIdentifier simIdentifier) {
        // Same redirection as getTriggerData, so updates are stored under the slot they were read
        // from.
        return ((simList == null || simList.contains(simIdentifier)) ? simIdentifier : SimIdentifier.empty).getSlotIndex();
    }

    /**
     * The empty identifier always counts as default. Otherwise the SIM matched by MCC wins, then
     * the first listed SIM, and with an empty list every SIM counts as default. Example: SIMs in
     * slots 0 and 1 with no MCC match give true for slot 0 and false for slot 1.
     */
    @NonNull
    public static OptionalValue<Boolean> computeDefaultDataSim(@NonNull SimInformationWrapper simTracker, @NonNull List<SimIdentifier> simIdentifiers, @NonNull SimIdentifier simIdentifier) {
        if (simIdentifier.equals(SimIdentifier.empty)) {
            return new OptionalValue<>(true);
        } else {
            OptionalValue<SimIdentifier> defaultSim = simTracker.getSimByMcc();
            if (defaultSim.isPresent()) {
                return new OptionalValue<>(simIdentifier.equals(defaultSim.getValue()));
            } else if (simIdentifiers.size() > 0) {
                return new OptionalValue<>(simIdentifier.equals(simIdentifiers.get(0)));
            } else {
                return new OptionalValue<>(true);
            }
        }
    }

    @Override
    public void refresh() {
        // Only triggers that implement Refreshable are refreshed; others are skipped.
        for (Trigger trigger : triggers) {
            if (trigger instanceof Refreshable) {
                ((Refreshable) trigger).refresh();
            }
        }
    }
}
