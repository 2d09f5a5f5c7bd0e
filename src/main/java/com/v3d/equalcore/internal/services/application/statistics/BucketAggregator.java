/*
 * Collapses application statistics cube rows into one row per application, version, network
 * technology, roaming state and subscriber. Rows that share a key are folded in list order by
 * mergeBuckets. Volumes, durations, activity times and launches are summed, throughput keeps the
 * larger value, and histogram arrays are added element by element. The merged row's date is cut to
 * the start of its day, so a day's hourly rows become one daily row. With an interval of 3600 the
 * rows come back unchanged in a copied list. Otherwise the output order follows the HashMap, not
 * the input.
 */
package com.v3d.equalcore.internal.services.application.statistics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BucketAggregator {
    /**
     * Seconds. It is only compared with 3600, and any other value gives the full merge.
     */
    private int interval;

    public BucketAggregator(int intervalInSeconds) {
        this.interval = intervalInSeconds;
    }

    public ArrayList<ApplicationStatisticsCubeModel> aggregate(@NonNull List<ApplicationStatisticsCubeModel> buckets) {
        return aggregateByInterval(buckets, interval);
    }

    ArrayList<ApplicationStatisticsCubeModel> aggregateByInterval(@NonNull List<ApplicationStatisticsCubeModel> buckets, int intervalInSeconds) {
        // 3600 keeps the hourly rows as they are. Returning a new list lets the caller modify it
        // without touching the input.
        if (intervalInSeconds == 3600) {
            return new ArrayList<>(buckets);
        }

        // perform aggregation by app/version/network/roaming
        Map<String, ApplicationStatisticsCubeModel> tmpAggregateMap = new HashMap<>();
        for (ApplicationStatisticsCubeModel bucket : buckets) {
            String aggregateKey = bucketKey(bucket);
            // The first row for a key merges with null, which copies it with a day-truncated date;
            // each later row is added to the running result. Example: rows at 10:00 and 11:00 with
            // 100 and 250 background download bytes give one row, dated at the start of that day,
            // with 350. An empty input gives an empty list.
            tmpAggregateMap.put(aggregateKey, mergeBuckets(tmpAggregateMap.get(aggregateKey), bucket));
        }

        return new ArrayList<>(tmpAggregateMap.values());
    }

    /**
     * The parts are joined without separators, except after the package name. The subscription id
     * is not part of the key, so rows that differ only in it are merged.
     */
    String bucketKey(@NonNull ApplicationStatisticsCubeModel bucket) {
        return bucket.getApplicationPackageName()
                + "_" + bucket.getApplicationName()
                + bucket.getApplicationVersion()
                + bucket.getTechnologyNetwork().ordinal()
                + bucket.getRoaming()
                + bucket.getSubscriberId();
    }

    /**
     * Descriptive fields and the end time come from newBucket, the later row in list order. The
     * date, subscriber id and subscription id come from firstBucket, the running result. The
     * merged end time is therefore the last row's end time, not the largest one.
     */
    private ApplicationStatisticsCubeModel mergeBuckets(@Nullable ApplicationStatisticsCubeModel firstBucket, @NonNull ApplicationStatisticsCubeModel newBucket) {
        if (firstBucket == null) {
            return new ApplicationStatisticsCubeModel(
                    newBucket.getParserMethod(),
                    newBucket.getApplicationPackageName(),
                    newBucket.getApplicationName(),
                    newBucket.getApplicationVersion(),
                    newBucket.getRoaming(),
                    newBucket.getTechnologyNetwork(),
                    TimeUtils.truncateToDay(newBucket.getDate()),
                    newBucket.getEndTime(),
                    newBucket.getSubscriberId(),
                    newBucket.getSubscriptionId(),
                    newBucket.getDownloadVolumeInBackground(),// downloadVolumeInBackground,
                    newBucket.getUploadVolumeInBackground(),// uploadVolumeInBackground,
                    newBucket.getDownloadVolumeInForeground(),// downloadVolumeInForeground,
                    newBucket.getUploadVolumeInForeground(),
                    (int) newBucket.getTotalUseDuration(), // totalUseDuration,
                    newBucket.getLaunches(),
                    newBucket.getUsagePercentile(), // launches | usagePercentile,
                    newBucket.getDownloadActivityTime(),// downloadActivityTime,
                    newBucket.getUploadActivityTime(),// uploadActivityTime,
                    newBucket.getTotalDownloadVolume(),// totalDownloadVolume,
                    newBucket.getTotalUploadVolume(),// totalUploadVolume
                    newBucket.getScreenOnDownloadVolume(),
                    newBucket.getScreenOnUploadVolume(),
                    newBucket.getDownloadMaximumThroughput(),
                    newBucket.getUploadMaximumThroughput(),
                    newBucket.getDownloadPercentile(),
                    newBucket.getUploadPercentile()
            );
        }
        return new ApplicationStatisticsCubeModel(
                newBucket.getParserMethod(),
                newBucket.getApplicationPackageName(),
                newBucket.getApplicationName(),
                newBucket.getApplicationVersion(),
                newBucket.getRoaming(),
                newBucket.getTechnologyNetwork(),
                TimeUtils.truncateToDay(firstBucket.getDate()),
                newBucket.getEndTime(),
                firstBucket.getSubscriberId(),
                firstBucket.getSubscriptionId(),
                sumLongs(firstBucket.getDownloadVolumeInBackground(), newBucket.getDownloadVolumeInBackground()),// downloadVolumeInBackground,
                sumLongs(firstBucket.getUploadVolumeInBackground(), newBucket.getUploadVolumeInBackground()),// uploadVolumeInBackground,
                sumLongs(firstBucket.getDownloadVolumeInForeground(), newBucket.getDownloadVolumeInForeground()),// downloadVolumeInForeground,
                sumLongs(firstBucket.getUploadVolumeInForeground(), newBucket.getUploadVolumeInForeground()),// uploadVolumeInForeground,
                sumLongsAsInt(firstBucket.getTotalUseDuration(), newBucket.getTotalUseDuration()), // totalUseDuration,
                sumInts(firstBucket.getLaunches(), newBucket.getLaunches()), // launches | usagePercentile,
                sumArrays(firstBucket.getUsagePercentile(), newBucket.getUsagePercentile()),
                sumLongsAsInt(firstBucket.getDownloadActivityTime(), newBucket.getDownloadActivityTime()),// downloadActivityTime,
                sumLongsAsInt(firstBucket.getUploadActivityTime(), newBucket.getUploadActivityTime()),// uploadActivityTime,
                sumLongs(firstBucket.getTotalDownloadVolume(), newBucket.getTotalDownloadVolume()),// totalDownloadVolume,
                sumLongs(firstBucket.getTotalUploadVolume(), newBucket.getTotalUploadVolume()),// totalUploadVolume,
                sumLongs(firstBucket.getScreenOnDownloadVolume(), newBucket.getScreenOnDownloadVolume()),
                sumLongs(firstBucket.getScreenOnUploadVolume(), newBucket.getScreenOnUploadVolume()),
                maxFloat(firstBucket.getDownloadMaximumThroughput(), newBucket.getDownloadMaximumThroughput()),
                maxFloat(firstBucket.getUploadMaximumThroughput(), newBucket.getUploadMaximumThroughput()),
                sumArrays(firstBucket.getDownloadPercentile(), newBucket.getDownloadPercentile()),
                sumArrays(firstBucket.getUploadPercentile(), newBucket.getUploadPercentile())
        );

    }

    /**
     * Returns the larger of the two values, widened to double.
     */
    private double maxFloat(float first, float second) {
        return Math.max(first, second);
    }

    /**
     * The shorter array is padded with zeros: [1,2,3] and [4,5] give [5,7,3]. Both arrays must be
     * non-null, since .length is read on each. The result is a new array, and the inputs are left
     * unchanged.
     */
    int[] sumArrays(int[] firstArray, int[] secondArray) {
        int len = Math.max(firstArray.length, secondArray.length);
        int[] sumArray = new int[len];
        for (int i = 0; i < len; i++) {
            sumArray[i] = (i < firstArray.length ? firstArray[i] : 0) + (i < secondArray.length ? secondArray[i] : 0);
        }
        return sumArray;
    }

    private int sumInts(int first, int second) {
        return first + second;
    }

    private long sumLongs(long first, long second) {
        return first + second;
    }

    /**
     * The sum is computed in long and then narrowed to int, which keeps only the low 32 bits when
     * it exceeds int range.
     */
    private int sumLongsAsInt(long first, long second) {
        return (int) (first + second);
    }
}
