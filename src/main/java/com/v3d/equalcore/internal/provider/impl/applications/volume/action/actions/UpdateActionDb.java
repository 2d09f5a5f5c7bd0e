/*
 * Handles a previous snapshot by parsing every bucket from its end time up to the requested end.
 * Parsing uses the apps recorded in that snapshot plus those installed now, and the split inputs
 * are appended. If the resulting snapshot began more than a day before the end time, a fresh
 * snapshot from truncateToDay(endTime) is returned in its place. The inputs already appended stay
 * in the list.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.BucketSplitter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.filter.AcceptAllFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.delta.SnapshotDelta;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.GlobalData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Callers must be on API level 23 or above.
 */
@RequiresApi(api = 23)
public class UpdateActionDb extends BaseActionTask {

    public UpdateActionDb(@NonNull Context context, int snapshotType, @Nullable String label, @NonNull SnapshotParser snapshotFactory, @NonNull SnapshotStore snapshotStore, boolean withApplicationsInfo) {
        super(context, snapshotType, label, snapshotFactory, snapshotStore, withApplicationsInfo);
    }

    @NonNull
    @Override
    Snapshot executeWithLastSnapshot(@NonNull Snapshot lastSnapshot, final long endTime, @NonNull final ArrayList<ApplicationVolumeInput> inputs) throws Exception {
        // Load applications
        final ArrayList<ApplicationInfo> installedApps = appInfoLoader.loadApplications(new AcceptAllFilter());

        // Get snapshot between previous persisted on DB and installed app list
        Snapshot newSnapshot = buildSnapshot(installedApps, lastSnapshot, endTime, inputs);

        // If the snapshot is more than one day old, don't use the computed snapshot,
        // start a new one from the beginning of the day instead
        if (isStale(newSnapshot.getBeginTimestamp(), endTime)) {
            // Only the returned snapshot is replaced here; the inputs buildSnapshot appended are
            // kept.
            return snapshotFactory.parse(new SnapshotInput.Builder(installedApps, label, snapshotType)
                    .setBeginTimestamp(TimeUtils.truncateToDay(endTime))
                    .setEndTimestamp(endTime)
                    .build());
        }

        return newSnapshot;
    }

    @VisibleForTesting
    @NonNull Snapshot buildSnapshot(
        @NonNull ArrayList<ApplicationInfo> installedApps,
        @NonNull Snapshot lastSnapshot,
        long endTime,
        @NonNull List<ApplicationVolumeInput> inputs
    ) throws Exception {
        Snapshot newSnapshot = lastSnapshot;
        // LinkedHashSet drops duplicate ApplicationInfo entries by their equality while keeping
        // insertion order: apps from the last snapshot first, then those the loader returns now.
        class InstalledAppSet extends LinkedHashSet<ApplicationInfo> {
            public InstalledAppSet() {
                addAll(lastSnapshot.getApplicationsInfo());
                addAll(appInfoLoader.loadApplications());
            }
        }
        InstalledAppSet knownApps = new InstalledAppSet();

        // Unlike the incremental task, the start is not capped, so the whole gap since the last
        // snapshot is requested.
        final long start = lastSnapshot.getEndTimestamp();
        final long end = endTime;

        List<TimeInterval> buckets = bucketRange(start, end, snapshotFactory.getParsingMethod());
        List<TimeInterval> KPIs = TimeUtils.buildSlices(start, end, 1000 * 60 * 60); // one hour

        EQLog.i("UpdateActionDb", new StringBuilder("Will request buckets ")
                .append(buckets).append(" for KPIs ").append(KPIs)
                .append(" (").append(start).append(" -> ").append(end).append(")")
                .toString()
        );

        // The first bucket is compared with the last snapshot, the following ones with an empty snapshot
        Snapshot refSnapshot = newSnapshot;
        for (TimeInterval timeRange : buckets) {
            long rangeEnd = timeRange.getEndTimeInMillis();
            long rangeStart = timeRange.getStartTimeInMillis();
            // True from the second bucket on. The empty reference starts and ends at rangeStart
            // and takes its parsing method and ids from the previous bucket's parsed snapshot.
            if (refSnapshot == null) {
                refSnapshot = new Snapshot(
                    newSnapshot.getParsingMethod(),
                    newSnapshot.getSubscriberId(),
                    newSnapshot.getSubscriptionId(),
                    rangeStart,
                    rangeStart,
                    new ArrayList<GlobalData>(),
                    new ArrayList<ApplicationVolume>(),
                    installedApps
                );
            }
            // Each pass hands the parser a new ArrayList built from knownApps.
            newSnapshot = snapshotFactory.parse(new SnapshotInput.Builder(new ArrayList<>(knownApps), label, snapshotType)
                            .setBeginTimestamp(rangeStart)
                            .setEndTimestamp(rangeEnd)
                            .build()
            );
            SnapshotDelta delta = deltaCalculator.compare(newSnapshot, refSnapshot);
            List<ApplicationVolumeInput> split = BucketSplitter.splitBuckets(dataMapper.toInputs(delta), timeRange, KPIs);
            inputs.addAll(split);
            // Clearing the reference here is what makes every later bucket build an empty one.
            refSnapshot = null;
        }

        // Runs on the last parsed snapshot, or on lastSnapshot itself when there were no buckets.
        newSnapshot.removeDuplicateApplications();

        return newSnapshot;
    }

    /**
     * Example: DAY_MILLIS is 86,400,000, so for a begin at time T, an end at T plus 25 hours is
     * stale. An end at exactly T plus 24 hours is not, because the comparison is strict.
     */
    private boolean isStale(long snapshotStartTime, long endTimestamp) {
        final long DAY_MILLIS = 1000 * 60 * 60 * 24;
        return snapshotStartTime + DAY_MILLIS < endTimestamp;
    }
}
