package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Spreads the bucket volumes over time intervals in proportion to each interval's length, measured
 * against the snapshot.
 */
public class BucketSplitter {

    /**
     * @param buckets  list to split, emptied by this call
     * @param snapshotInterval interval of data inside buckets
     * @param intervals list of intervals to use to split the snapshotInterval
     * @return the buckets split on the overlapping intervals
     */
    @NonNull
    public static List<ApplicationVolumeInput> splitBuckets(@NonNull final List<ApplicationVolumeInput> buckets,
                                                            @NonNull final TimeInterval snapshotInterval,
                                                            @NonNull final List<TimeInterval> intervals) {
        // Weights are computed once and reused for every bucket. The map keeps interval order, and
        // intervals with equal start and end collapse into one entry.
        final Set<Map.Entry<TimeInterval, Double>> splits = computeOverlapWeights(snapshotInterval, intervals).entrySet();
        final List<ApplicationVolumeInput> splittedBuckets = new ArrayList<>();

        // The output is grouped per input bucket, then per interval. Its size is the number of
        // buckets times the number of splits.
        for (final Iterator<ApplicationVolumeInput> iterator = buckets.iterator(); iterator.hasNext(); ) {
            final ApplicationVolumeInput bucket = iterator.next();

            for (final Map.Entry<TimeInterval, Double> split : splits) {
                TimeInterval interval = split.getKey();
                Double coeff = split.getValue();

                final ApplicationVolumeInput splittedBucket;

                if (bucket instanceof DurationInputBucket) { // Duration bucket holds no data
                    // Takes the interval's bounds directly, with no weight applied.
                    splittedBucket = toDurationBucket(interval, bucket);
                } else {
                    // Each split is rounded on its own, so the pieces need not add up to the
                    // original. A snapshot of 0 to 10000 and an interval of 0 to 2500 give 0.25,
                    // and 1001 bytes become 250.
                    splittedBucket = toScaledBucket(interval, coeff, bucket);
                }

                splittedBuckets.add(splittedBucket);
            }
            // The caller's list is emptied even when there are no splits, in which case the result
            // is empty too. An immutable list makes the removal throw.
            iterator.remove();
        }
        return splittedBuckets;
    }

    /**
     * Filter from a list all intervals that start or end within, or enclose, {@code snapshotInterval}
     *
     * @param snapshotInterval interval that we want to validate
     * @param intervals list of test intervals which overlapping is verified with {@code snapshotInterval}
     * @return possible empty list of overlapping intervals but with the same order from {@code intervals}
     */
    @VisibleForTesting
    @NonNull
    static List<TimeInterval> filterOverlapping(
            @NonNull final TimeInterval snapshotInterval,
            @NonNull final List<TimeInterval> intervals) {

        final List<TimeInterval> valid = new ArrayList<>();
        final long snapshotStart = snapshotInterval.getStartTimeInMillis();
        final long snapshotEnd = snapshotInterval.getEndTimeInMillis();

        for (TimeInterval interval : intervals) {
            final long start = interval.getStartTimeInMillis();
            final long end = interval.getEndTimeInMillis();

            // Keeps intervals whose start lies in [snapshotStart, snapshotEnd), whose end lies
            // in (snapshotStart, snapshotEnd], or that cover both ends. A snapshot of 100 to 200
            // keeps 150 to 300 and 50 to 300, but drops 50 to 100 (only touches the start).
            if ((start >= snapshotStart && start < snapshotEnd)
                    || (end > snapshotStart && end <= snapshotEnd)
                    || (start < snapshotStart && end > snapshotEnd)) {
                valid.add(interval);
            }
        }

        return valid;
    }

    @NonNull
    private static ApplicationVolumeInput toDurationBucket(@NonNull TimeInterval segment,
                                               @NonNull ApplicationVolumeInput masterBucket) {
        return new DurationInputBucket(
                segment.getStartTimeInMillis(),
                segment.getEndTimeInMillis(),
                masterBucket.getSubscriberId(),
                masterBucket.getSubscriptionId());
    }

    @NonNull
    private static ApplicationVolumeInput toScaledBucket(@NonNull TimeInterval segment,
                                         @NonNull Double coefficient,
                                         @NonNull ApplicationVolumeInput masterBucket) {

        return new ApplicationVolumeInput(
                masterBucket.getParsingMethod(),
                masterBucket.getPackageName(),
                masterBucket.getAppVersion(),
                masterBucket.getAppName(),
                masterBucket.getState(),
                masterBucket.getRoaming(),
                masterBucket.getGeneration(),
                segment.getStartTimeInMillis(),
                segment.getEndTimeInMillis(),
                Math.round(masterBucket.getDownloadedBytes() * coefficient),
                Math.round(masterBucket.getUploadedBytes() * coefficient),
                masterBucket.isDataActivity(),
                masterBucket.isScreenOn(),
                masterBucket.getSubscriberId(),
                masterBucket.getSubscriptionId());
    }

    /**
     * @param snapshotInterval interval of original bucket
     * @param intervals        intervals to split on.
     * @return each overlapping interval with its share of the snapshot duration, empty if that duration is not positive
     */
    @NonNull
    @VisibleForTesting
    static Map<TimeInterval, Double> computeOverlapWeights(
            @NonNull final TimeInterval snapshotInterval,
            @NonNull final List<TimeInterval> intervals) {
        Map<TimeInterval, Double> splits = new LinkedHashMap<>();

        final long snapshotDuration = snapshotInterval.getDuration();
        // A zero or negative snapshot duration returns an empty map. This avoids dividing by zero
        // and drops every bucket in splitBuckets.
        if (snapshotDuration > 0) {
            final List<TimeInterval> validIntervals = filterOverlapping(snapshotInterval, intervals);

            for (TimeInterval interval : validIntervals) {
                // Only the interval's overlap with the snapshot is used. A snapshot of 0 to 1000
                // with an interval of 500 to 2000 gives 0.5.
                final double duration = Math.min(interval.getEndTimeInMillis(), snapshotInterval.getEndTimeInMillis())
                        - Math.max(interval.getStartTimeInMillis(), snapshotInterval.getStartTimeInMillis());
                final double coefficient = duration * 1d / snapshotDuration;
                splits.put(interval, coefficient);
            }
        }
        return splits;
    }
}
