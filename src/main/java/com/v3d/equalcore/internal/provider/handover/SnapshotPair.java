/*
 * Immutable holder for two snapshots, with the earlier one as first and the newer one as last, as
 * the tracker builds them; toString prints each snapshot's timestamp and radio info.
 */
package com.v3d.equalcore.internal.provider.handover;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;

class SnapshotPair {

    @NonNull private final EQSnapshotKpi first;
    @NonNull private final EQSnapshotKpi last;

    SnapshotPair(@NonNull EQSnapshotKpi first, @NonNull EQSnapshotKpi last) {
        this.first = first;
        this.last = last;
    }

    @NonNull EQSnapshotKpi getFirst() {
        return first;
    }

    @NonNull EQSnapshotKpi getLast() {
        return last;
    }

    @Override
    public String toString() {
        return "first = " + first.getTimeStamp() + "  " + first.getRadioInfo() + " || last = " + last.getTimeStamp() + "  " + last.getRadioInfo();
    }
}
