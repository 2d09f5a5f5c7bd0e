/*
 * Clears the persisted snapshot for one snapshot type and reports no volume inputs, so a later
 * task of that type that finds nothing stored starts again from a baseline.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.status.sim.trigger.ThrowingSupplier;

import java.util.ArrayList;

public class SnapshotResetTask implements ThrowingSupplier<ArrayList<ApplicationVolumeInput>> {
    @NonNull private final SnapshotStore snapshotRepository;
    private final int snapshotType;

    public SnapshotResetTask(@NonNull SnapshotStore snapshotRepository, int snapshotType) {
        this.snapshotRepository = snapshotRepository;
        this.snapshotType = snapshotType;
    }

    @NonNull @Override
    public ArrayList<ApplicationVolumeInput> get() throws Exception {
        // Deletion happens before the empty result is returned; an exception from the store
        // propagates out of get().
        snapshotRepository.deleteSnapshot(snapshotType);
        return new ArrayList<>();
    }
}
