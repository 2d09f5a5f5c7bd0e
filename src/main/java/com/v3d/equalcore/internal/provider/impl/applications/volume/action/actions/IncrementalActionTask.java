/*
 * Handles a previous snapshot by walking the buckets after its end, at most three days back. It
 * parses one snapshot per bucket and compares it with the preceding bucket's snapshot, the first
 * against the stored one. Each delta is mapped to inputs and split across one-hour slices, and the
 * last parsed snapshot is returned to be kept.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.BucketSplitter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.delta.SnapshotDelta;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class IncrementalActionTask extends BaseActionTask {

    public IncrementalActionTask(@NonNull Context context, int snapshotType, @Nullable String label, @NonNull SnapshotParser snapshotFactory, @NonNull SnapshotStore snapshotStore, boolean withApplicationsInfo) {
        super(context, snapshotType, label, snapshotFactory, snapshotStore, withApplicationsInfo);
    }

    @NonNull
    @Override
    Snapshot executeWithLastSnapshot(@NonNull Snapshot previousSnapshot, final long endTimestamp, @NonNull ArrayList<ApplicationVolumeInput> inputs) throws Exception {

        Snapshot newSnapshot = previousSnapshot;
        // Holds the current time, the reference point for the three-day cap.
        final long addToDeviceLatency = System.currentTimeMillis();

        // To avoid getting all data between previous snapshot to detection time, we set the fetching time window to 3 days
        final long start = clampStartTime(addToDeviceLatency, previousSnapshot.getEndTimestamp(), 3, TimeUnit.DAYS);

        EQLog.v("ACME-APP-STATS", "executeWithLastSnapshot: endTimestamp: " + previousSnapshot.getEndTimestamp());
        EQLog.v("ACME-APP-STATS", "use " + start + " as starting point");
        final long end = endTimestamp;

        // Buckets follow the parser's parsing method rather than snapshotType, while KPIs are the
        // one-hour slices of the same range used to split each bucket's inputs.
        List<TimeInterval> buckets = bucketRange(start, end, snapshotFactory.getParsingMethod());
        List<TimeInterval> KPIs = TimeUtils.buildSlices(start, end, 1000 * 60 * 60); // one hour

        for (TimeInterval timeRange : buckets) {
            Snapshot refSnapshot = newSnapshot;
            long rangeEnd = timeRange.getEndTimeInMillis();
            long rangeStart = timeRange.getStartTimeInMillis();

            // Parses against the app list saved in the previous snapshot rather than a freshly
            // loaded one.
            newSnapshot = snapshotFactory.parse(new SnapshotInput.Builder(previousSnapshot.getApplicationsInfo(), label, snapshotType)
                    .setBeginTimestamp(rangeStart)
                    .setEndTimestamp(rangeEnd)
                    .build()
            );
            // Chained comparison: refSnapshot is the preceding bucket's snapshot, so each delta is
            // measured from where that bucket ended.
            SnapshotDelta delta = deltaCalculator.compare(newSnapshot, refSnapshot);
            List<ApplicationVolumeInput> split = BucketSplitter.splitBuckets(dataMapper.toInputs(delta), timeRange, KPIs);
            inputs.addAll(split);
        }

        // If bucketRange gave no buckets, this is the previous snapshot unchanged and nothing was
        // added to inputs.
        return newSnapshot;
    }
}
