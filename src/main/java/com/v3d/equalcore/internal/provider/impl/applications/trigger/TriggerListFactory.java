/*
 * Supplies the triggers a TriggerDataManager owns, each reporting changes to the given listener.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface TriggerListFactory {

    @NonNull
    ArrayList<Trigger> createTriggers(@NonNull TriggerStateListener triggerListener);

}
