package com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.GlobalData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.delta.SnapshotDelta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Helper class to compare two snapshots.
 */
public class SnapshotComparator {


    public SnapshotComparator() {

    }

    /**
     * Subtracts two entries item together. items have to match on the dimension fields.
     * Volume fields are subtracted.
     *
     * @param source    on which apply a subtract operation. Can't be {@code null} and must use the same dimension as parameter {@code toRemove}
     * @param toRemove statistics attached to remove from the source. Can't be {@code null} and must use the same dimension as parameter {@code source}
     * @return a new ApplicationVolume with the same dimension and volume fields updated.
     * @throws IllegalStateException if one of the parameters does not have the required dimension to subtract
     */
    @NonNull
    private ApplicationVolume subtractStats(@NonNull ApplicationVolume source,
                                            @NonNull ApplicationVolume toRemove) {

        // Only UID, background mode, connection type and roaming must match. Subscriber ids and
        // timestamps are not checked.
        if (!sameDimension(source, toRemove)) {
            throw new IllegalStateException("Can't subtract two applications without the same dimension (" +
                    source + ", " + toRemove + ")");
        }

        // The result spans from toRemove's end to source's end. Example: 1500 downloaded bytes
        // minus 1000 gives 500. A result can be negative; the callers drop such entries.
        return new ApplicationVolume(source.getSubscriberId(),
                source.getSubscriptionId(),
                toRemove.getEndTimestamp(),
                source.getEndTimestamp(),
                source.getUid(),
                source.getBackgroundMode(),
                source.getConnectionType(),
                source.getRoaming(),
                source.getDownloadedBytes() - toRemove.getDownloadedBytes(),
                source.getUploadedBytes() - toRemove.getUploadedBytes());
    }

    /**
     * Compare the current snapshot with the previous one in order to build a delta
     * which is the difference of data. Both snapshots must have been parsed with the same
     * method, otherwise the delta holds no data.
     *
     * @param current  snapshot taken now
     * @param previous snapshot taken previously
     * @return a new delta snapshot, holding only data since the previous snapshot
     */
    @NonNull
    public SnapshotDelta compare(@NonNull Snapshot current, @NonNull Snapshot previous) {
        // Volumes from different parsing methods are not compared. The delta keeps the time range
        // and app list but carries no volumes.
        if (current.getParsingMethod() != previous.getParsingMethod()) {
            EQLog.i("V3D-APP-STATS", "Try to compare two snapshot take from two various sources ("
                    + current.getParsingMethod() + " and " + previous.getParsingMethod() + ")");

            return new SnapshotDelta(
                    current.getSubscriberId(),
                    current.getSubscriptionId(),
                    previous.getEndTimestamp(),
                    current.getEndTimestamp(),
                    current.getParsingMethod(),
                    new ArrayList<GlobalData>(),
                    new ArrayList<ApplicationVolume>(),
                    current.getApplicationsInfo());
        }

        // The previous end timestamp becomes the delta's begin. If diffStats finds an entry by key
        // whose dimension differs, the IllegalStateException leaves this method.
        return new SnapshotDelta(
                current.getSubscriberId(),
                current.getSubscriptionId(),
                previous.getEndTimestamp(),
                current.getEndTimestamp(),
                current.getParsingMethod(),
                diffRecords(current.getGlobalData().values(), previous.getGlobalData()),
                diffStats(current.getApplicationVolumes().values(), previous.getApplicationVolumes(), previous.getEndTimestamp()),
                current.getApplicationsInfo());
    }

    /**
     * Subtracts from each source entry the entry with the same key.
     * Only non-negative differences with at least one positive volume are kept.
     *
     * @param source source vo to subtract data from.
     * @param toDiff  vos to subtract, by key.
     * @return a list of computed GlobalData
     */
    @NonNull
    private ArrayList<GlobalData> diffRecords(@NonNull Collection<GlobalData> source,
                                                 @NonNull HashMap<String, GlobalData> toDiff) {

        ArrayList<GlobalData> result = new ArrayList<>();
        // Null entries are skipped. Negative differences, such as a current counter lower than the
        // previous one, and all-zero differences are left out.
        for (GlobalData dataVo : source) {
            if (dataVo != null) {
                // A key missing from toDiff yields an all-zero record, which the check below
                // drops. A global entry with no previous counterpart therefore never contributes.
                GlobalData diff = diffRecord(dataVo, toDiff.get(dataVo.getKey()));
                // Checking if we have good values
                if (diff.getUploadedBytes() < 0 || diff.getDownloadedBytes() < 0) {
                    // ignoring results
                } else if (diff.getUploadedBytes() > 0 || diff.getDownloadedBytes() > 0) {
                    // We only add if difference is superior to zero

                    result.add(diff);
                }
            }
        }

        return result;
    }

    /**
     * Subtracts one entries item together. Items have to match on the dimension fields.
     * Volume fields are subtracted.
     *
     * @param source   on which apply a subtract operation. Can't be {@code null}.
     * @param toRemove to remove from the source. Can be {@code null}.
     * @return a new GlobalData with the same dimension and volume fields updated.
     */
    @NonNull
    private GlobalData diffRecord(@NonNull GlobalData source,
                                  @Nullable GlobalData toRemove) {

        // Zero volumes make diffRecords discard this record, so its -1 dimension values never
        // reach the delta.
        if (toRemove == null) {
            // No matching entry: empty record without volume
            return new GlobalData(source.getSubscriberId(), source.getSubscriptionId(), 0, 0, -1, -1, -1, 0, 0);
        } else {
            // Dimensions are not compared here. The result spans from toRemove's end to source's
            // end.
            return new GlobalData(source.getSubscriberId(),
                    source.getSubscriptionId(),
                    toRemove.getEndTimestamp(),
                    source.getEndTimestamp(),
                    source.getBackgroundMode(),
                    source.getConnectionType(),
                    source.getRoaming(),
                    source.getDownloadedBytes() - toRemove.getDownloadedBytes(),
                    source.getUploadedBytes() - toRemove.getUploadedBytes());
        }
    }

    /**
     * Subtracts from each source entry the entry with the same key.
     * Only non-negative differences with at least one positive volume are kept.
     *
     * @param source raw stats to subtract data from.
     * @param toDiff  vos to subtract, by key.
     * @param previousEndTimestamp end timestamp used for entries missing in {@code toDiff}
     * @return a list of computed ApplicationVolume
     */
    @NonNull
    @VisibleForTesting
    ArrayList<ApplicationVolume> diffStats(@NonNull Collection<ApplicationVolume> source,
                                                 @NonNull HashMap<String, ApplicationVolume> toDiff,
                                                 long previousEndTimestamp) {

        ApplicationVolume previousVo;
        ApplicationVolume computed;
        ArrayList<ApplicationVolume> result = new ArrayList<>();
        // Filtering matches diffRecords: null entries, negative differences and all-zero
        // differences are dropped.
        for (ApplicationVolume dataVo : source) {
            if (dataVo != null) {
                previousVo = toDiff.get(dataVo.getKey());

                // The replacement has the same dimension, so subtractStats cannot throw for it.
                // The whole current volume then counts as traffic starting at
                // previousEndTimestamp.
                if (previousVo == null) {
                    // No matching entry: subtract an empty volume of the same dimension
                    previousVo = new ApplicationVolume(dataVo.getSubscriberId(),
                            dataVo.getSubscriptionId(), dataVo.getBeginTimestamp(),
                            previousEndTimestamp,
                            dataVo.getUid(),
                            dataVo.getBackgroundMode(),
                            dataVo.getConnectionType(),
                            dataVo.getRoaming(),
                            0,
                            0);
                }

                // A previous entry found by key but with a different dimension throws
                // IllegalStateException here, which ends the whole comparison.
                computed = subtractStats(dataVo, previousVo);

                // Checking if we have good values
                if (computed.getUploadedBytes() < 0 || computed.getDownloadedBytes() < 0) {
                    // ignoring results
                } else if (computed.getUploadedBytes() > 0 || computed.getDownloadedBytes() > 0) {
                    // We only add if difference is superior to zero

                    result.add(computed);
                }
            }
        }

        return result;
    }

    /**
     * Subscriber id, subscription id and timestamps are ignored.
     */
    private boolean sameDimension(@NonNull ApplicationVolume source,
                                  @NonNull ApplicationVolume toRemove) {
        return (source.getBackgroundMode() == toRemove.getBackgroundMode() &&
                source.getConnectionType() == toRemove.getConnectionType() &&
                source.getRoaming() == toRemove.getRoaming() &&
                source.getUid() == toRemove.getUid());
    }
}
