/*
 * Wrapper holding one Snapshot as the unit that SnapshotStore saves to and loads from its
 * per-subscription JSON file.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.d;

import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;

public class PersistedSnapshot {

    private final Snapshot snapshot;

    public PersistedSnapshot(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }
}
