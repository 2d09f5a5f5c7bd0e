/*
 * Computes per-application data-volume inputs by comparing a stored snapshot with freshly parsed
 * ones, and keeps the newest snapshot so it can be persisted. get() loads the stored snapshot for
 * snapshotType. With none, it only parses a baseline; otherwise a subclass's
 * executeWithLastSnapshot parses snapshots per time bucket and appends the mapped inputs. The
 * result is held in lastSnapshot and written only when saveSnapshot() is called afterwards, so
 * get() must run first for anything to be stored.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.action.actions;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.MapperFromSnapshotDeltaToData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.InstalledAppLoader;
import com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.filter.AcceptAllFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.snapshot.SnapshotComparator;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.Snapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.PersistedSnapshot;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.d.SnapshotStore;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.status.sim.trigger.ThrowingSupplier;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseActionTask implements ThrowingSupplier<ArrayList<ApplicationVolumeInput>> {

    protected final int snapshotType;
    @Nullable protected final String label;
    private final boolean withAppInfo;
    @NonNull private final SnapshotStore snapshotRepository;

    @NonNull final SnapshotParser snapshotFactory;
    @NonNull protected final InstalledAppLoader appInfoLoader;
    @NonNull final SnapshotComparator deltaCalculator;
    @NonNull final MapperFromSnapshotDeltaToData dataMapper;

    /**
     * Snapshot from the latest successful get(); it stays null until then, and a get() that throws
     * leaves it unchanged.
     */
    @Nullable
    private Snapshot lastSnapshot = null;

    BaseActionTask(@NonNull Context context, int snapshotType, @Nullable String label, @NonNull SnapshotParser snapshotFactory, @NonNull SnapshotStore repository, boolean withApplicationsInfo) {
        this(snapshotType, label, snapshotFactory, repository, new InstalledAppLoader(context), new MapperFromSnapshotDeltaToData(), new SnapshotComparator(), withApplicationsInfo);
    }

    @VisibleForTesting
    BaseActionTask(int snapshotType,
                   @Nullable String label,
                   @NonNull SnapshotParser snapshotFactory,
                   @NonNull SnapshotStore snapshotStore,
                   @NonNull InstalledAppLoader appInfoLoader,
                   @NonNull MapperFromSnapshotDeltaToData dataMapper,
                   @NonNull SnapshotComparator deltaCalculator,
                   boolean withApplicationsInfo) {
        this.snapshotType = snapshotType;
        this.label = label;
        this.withAppInfo = withApplicationsInfo;
        this.snapshotRepository = snapshotStore;
        this.snapshotFactory = snapshotFactory;
        this.appInfoLoader = appInfoLoader;
        this.deltaCalculator = deltaCalculator;
        this.dataMapper = dataMapper;
    }

    /**
     * Turns the range from start to end into the intervals to parse. Types 1, 2 and 4 yield the
     * whole range as one interval, type 3 yields consecutive pieces split on 7200000 ms multiples,
     * and any other type yields an empty list, which leaves subclasses nothing to parse.
     */
    static List<TimeInterval> bucketRange(long start, long end, int snapshotType) {
        List<TimeInterval> intervals = new ArrayList<>();

        switch (snapshotType) {
            case 1:
            case 2:
                intervals.add(new TimeInterval(start, end));
                break;
            // Each piece ends at the next multiple of start, cut off at end, and start then jumps
            // to that multiple. An empty range (start >= end) yields no piece.
            case 3:
                // Split into two-hour buckets
                while (start < end) {
                    intervals.add(new TimeInterval(
                            Math.max(start, TimeUtils.floorToMultiple(start, 7200000L)),
                            Math.min(TimeUtils.nextMultiple(start, 7200000L), end)
                    ));
                    start = TimeUtils.nextMultiple(start, 7200000L);
                }
                break;
            case 4:
                intervals.add(new TimeInterval(start, end));
                break;
            default:
                break;
        }

        return intervals;
    }

    /**
     * Parses every installed app with only the end timestamp set to now; it serves as the baseline
     * when nothing is stored.
     */
    @NonNull
    private Snapshot createSnapshot() throws Exception {
        // Load applications
        final ArrayList<ApplicationInfo> installedApps = appInfoLoader.loadApplications(new AcceptAllFilter());

        // Build first snapshot
         final long now = System.currentTimeMillis();
         return snapshotFactory.parse(new SnapshotInput.Builder(installedApps, label, snapshotType)
                .setEndTimestamp(now)
                .build());
    }

    @Nullable
    private PersistedSnapshot loadLastSnapshot() {
        return snapshotRepository.loadSnapshot(snapshotType);
    }

    /**
     * Before the first successful get() there is nothing to write, so this call does nothing then.
     */
    public void saveSnapshot() {
        if (lastSnapshot != null) {
            EQLog.i("ACME-APP-STATS", "Will save snapshot "+ lastSnapshot.toShortString());
            snapshotRepository.saveSnapshot(new PersistedSnapshot(lastSnapshot));
        }
    }

    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> get() throws Exception {
        EQLog.w("ACME-APP-STATS", "Start task ("+Thread.currentThread().getName()+", "+Thread.currentThread().getId()+")");
        final PersistedSnapshot previousSnapshot = loadLastSnapshot();

        final ArrayList<ApplicationVolumeInput> inputs = new ArrayList<>();

        Snapshot newSnapshot;
        // If no previous snapshot is found, then we just create the current one
        if (previousSnapshot == null) {
            // Without a reference to compare against, inputs stays empty, so the first pass for a
            // type returns no volumes.
            newSnapshot = createSnapshot();
        } else {
            // The subclass appends its inputs to the list and returns the snapshot to keep, with
            // the current time as the end of the covered period.
            newSnapshot = executeWithLastSnapshot(previousSnapshot.getSnapshot(), System.currentTimeMillis(), inputs);
        }

        // Rebuilds the snapshot with this task's label and a freshly loaded app list, keeping its
        // other fields, so a later run reading the persisted copy has app info to parse against.
        if (withAppInfo) {
            ArrayList<ApplicationInfo> installedApps = appInfoLoader.loadApplications(new AcceptAllFilter());
            newSnapshot = new Snapshot(
                    newSnapshot.getParsingMethod(),
                    label,
                    newSnapshot.getSubscriptionId(),
                    newSnapshot.getBeginTimestamp(),
                    newSnapshot.getEndTimestamp(),
                    newSnapshot.getGlobalData(),
                    newSnapshot.getApplicationVolumes(),
                    installedApps
            );
        }
        lastSnapshot = newSnapshot;
        return inputs;
    }

    /**
     * Subclass contract: cover the period after previousSnapshot up to endTimestamp, add the
     * resulting inputs to inputs, and return the snapshot that becomes lastSnapshot.
     */
    @NonNull
    abstract Snapshot executeWithLastSnapshot(@NonNull Snapshot previousSnapshot, final long endTimestamp, @NonNull ArrayList<ApplicationVolumeInput> inputs) throws Exception;

    /**
     * Example: with currentTime at day 10 and howMuch 3 DAYS, the floor is day 7. A realStart at
     * day 9 is kept, while a realStart at day 5 becomes day 7.
     */
    long clampStartTime(long currentTime, long realStart, int howMuch, TimeUnit timeUnit) {
        // Never start earlier than howMuch time units before currentTime
        return Math.max(realStart, currentTime - timeUnit.toMillis(howMuch));
    }
}
