/*
 * Wraps one prebuilt snapshot with its context and cell id extractor holder; start reads no radio
 * itself.
 */
package com.v3d.equalcore.internal.provider.radio;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state.CellIdExtractorHolder;

/**
 * Serves one {@link RadioSnapshot} of a slot to the radio KPI processing.
 */
public class RadioSnapshotSource {

    @NonNull private final Context context;
    /**
     * Fixed at construction, so every start reports the same readings.
     */
    @NonNull private final RadioSnapshot snapshot;
    @NonNull private final CellIdExtractorHolder extractorHolder;

    public RadioSnapshotSource(@NonNull Context context, @NonNull RadioSnapshot snapshot, @NonNull CellIdExtractorHolder extractorHolder) {
        this.context = context;
        this.snapshot = snapshot;
        this.extractorHolder = extractorHolder;
    }

    /**
     * The readings were taken when the snapshot was built; starting only reports which ones.
     */
    public void start() {
        // Flags print in binary with the lowest bit last: 5 prints "101", meaning service state
        // and cell location.
        EQLog.v("V3D-EQ-RADIO", "Radio snapshot source started with readings " + Integer.toBinaryString(snapshot.flags));
    }
}
