/*
 * Contract for parsers that turn a SnapshotInput into a Snapshot and report which parsing method
 * they implement.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;

public interface SnapshotParser {

    int getParsingMethod();

    @NonNull
    Snapshot parse(@NonNull SnapshotInput snapshotInput) throws Exception;
}
