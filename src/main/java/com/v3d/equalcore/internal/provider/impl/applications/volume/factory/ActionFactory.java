/*
 * Picks, for a parse method, the ThrowingSupplier that will produce the list of
 * ApplicationVolumeInput entries. createAction sorts parse methods into groups and, for all but
 * 1000, hands off to createActionForType. That method picks the task class from the parser's own
 * parsing method and the device API level. A null result means the parse method is not listed or
 * the parser reports a parsing method outside 1 to 4.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.factory;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions.IncrementalActionTask;
import com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions.SnapshotResetTask;
import com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions.UpdateActionDb;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.status.sim.trigger.ThrowingSupplier;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.ArrayList;

/**
 *
 * This class is responsible for creating the volume action for a parse method.
 *
 */

public class ActionFactory {

    @Nullable
    public ThrowingSupplier<ArrayList<ApplicationVolumeInput>> createAction(int parseMethod, @NonNull Context context, @NonNull SnapshotParser snapshotParser,
                                                                            @NonNull SnapshotStore snapshotStore, int snapshotType, @NonNull OptionalValue<String> simSubscriberIdOpt
        , OptionalValue<Boolean> isDefaultDataSim) {
        // Parse methods 100 to 400, 700 and 950 build the same task without new-app checking. 600
        // differs only by passing true for checkForNewApps.
        switch (parseMethod) {
            case 100:
            case 200:
            case 300:
            case 400:
                return createActionForType(context, snapshotParser, snapshotStore, false, snapshotType, simSubscriberIdOpt);
            case 500:
                // The stored snapshot for this type is deleted right here, when the action is
                // created. This happens before the task runs, and even if createActionForType then
                // returns null.
                snapshotStore.deleteSnapshot(snapshotType);
                // fall through
            case 700:
            case 950:
                return createActionForType(context, snapshotParser, snapshotStore, false, snapshotType, simSubscriberIdOpt);
            case 600:
                return createActionForType(context, snapshotParser, snapshotStore, true, snapshotType, simSubscriberIdOpt);
            case 1000:
                // 1000 skips the parser entirely and returns a reset task over the store.
                return new SnapshotResetTask(snapshotStore, snapshotType);
            default:
                return null;
        }
    }

    @Nullable
    private ThrowingSupplier<ArrayList<ApplicationVolumeInput>> createActionForType(
            @NonNull Context context,
            @NonNull SnapshotParser snapshotParser,
            @NonNull SnapshotStore snapshotStore,
            boolean checkForNewApps,
            int snapshotType,
            @NonNull OptionalValue<String> simSubscriberIdOpt) {

        int incrementalType = snapshotParser.getParsingMethod();
        // Methods 1, 2 and 4 always get IncrementalActionTask. Method 3 gets UpdateActionDb only
        // from API 23 upwards and otherwise falls through to the incremental task, so on API 22 a
        // parser reporting 3 is handled like 4.
        switch (incrementalType) {
            case 1:
            case 2:
                return new IncrementalActionTask(context, snapshotType, simSubscriberIdOpt.getValue(),
                        snapshotParser, snapshotStore, checkForNewApps);
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return new UpdateActionDb(context, snapshotType, simSubscriberIdOpt.getValue(),
                            snapshotParser, snapshotStore, checkForNewApps);
                }
                // fall through
            case 4:
                return new IncrementalActionTask(context, snapshotType, simSubscriberIdOpt.getValue(),
                        snapshotParser, snapshotStore, checkForNewApps);
            default:
                return null;
        }
    }
}
