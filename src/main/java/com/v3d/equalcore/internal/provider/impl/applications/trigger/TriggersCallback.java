/*
 * Receives TriggerDataManager's output. onSnapshot gets a stored snapshot unchanged, and each
 * change method gets the snapshot before and after one value changed, before the new one is
 * stored.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface TriggersCallback {

    void onSnapshot(@NonNull TriggerData triggerData);

    void onDataActivityChanged(@NonNull TriggerData oldTriggerData, @NonNull  TriggerData newTriggerData);

    void onForegroundChanged(@NonNull TriggerData oldTriggerData, @NonNull TriggerData newTriggerData);

    void onTetheringChanged(@NonNull TriggerData oldTriggerData, @NonNull TriggerData newTriggerData);

    void onScreenChanged(@NonNull TriggerData oldTriggerData, @NonNull TriggerData newTriggerData);

    void onRoamingChanged(@NonNull TriggerData oldTriggerData, @NonNull TriggerData newTriggerData);

    void onGenerationChanged(@NonNull TriggerData oldTriggerData, @NonNull TriggerData newTriggerData);

    /**
     * A no-argument completion hook that is Serializable.
     */
    interface OnDoneCallback extends Serializable {
        void done();
    }
}
