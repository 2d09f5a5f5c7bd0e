/*
 * Builds one application's usage record from a statistics cursor row and exposes it through the
 * CubeEvent and EQApplicationStatisticsData interfaces. All fields are final, so code that
 * combines records builds a new instance through the constructor instead of changing one.
 * CubeModelReader creates instances, StatisticsFilter picks which ones to keep, and
 * StatisticsAggregator merges the rest. Derived getters are recomputed on every call: volumes add
 * their background and foreground parts, activity time adds both directions, and throughputs are
 * narrowed to float and cut to two decimals.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.read;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.full.EQApplicationStatisticsData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.Arrays;

public class ApplicationStatisticsCubeModel implements CubeEvent, EQApplicationStatisticsData {

    /**
     * Holds the value that NetworkTypeMapper.toRadioType gives for the PARSING_METHOD column, and
     * is copied unchanged whenever records are merged.
     */
    private final int parserMethod;
    @NonNull
    private final String packageName;
    @NonNull
    private final String appName;
    @NonNull
    private final String appVersion;
    /**
     * Holds the value from NetworkTypeMapper.toRoamingState. Together with generation it forms the
     * grouping key that StatisticsAggregator uses.
     */
    private final int roaming;
    @NonNull
    private final EQNetworkGeneration generation;
    @NonNull
    private final String subscriberId;

    /**
     * When CubeModelReader builds the record, beginTime is the row's DATE and endTime is DATE plus
     * MEASURE_TIME.
     */
    private final long beginTime;
    private final long endTime;

    /**
     * These four parts are the only volumes that getDownloadVolume, getUploadVolume and
     * getTotalVolume add up. CubeModelReader sets them to 0 for rows that fail its subscription
     * test, but it reads the total and screen-on volumes below as stored.
     */
    private final long downloadBackgroundVolume;
    private final long uploadBackgroundVolume;
    private final long downloadForegroundVolume;
    private final long uploadForegroundVolume;

    private final int totalUseDuration;
    private final int downloadActivityTime;
    private final int uploadActivityTime;

    private final int launches;
    /**
     * CubeModelReader fills this with six entries, and StatisticsAggregator adds it up entry by
     * entry.
     */
    @NonNull
    private final int[] usagePercentile;

    private final int subscriptionId;

    /**
     * These totals come straight from the VOLUME_DOWNLOADED and VOLUME_UPLOADED columns and feed
     * the average throughput getters, not getDownloadVolume or getUploadVolume.
     */
    private final long totalDownloadVolume;
    private final long totalUploadVolume;
    private final long screenOnDownloadVolume;
    private final long screenOnUploadVolume;

    private final double maxDownloadThroughput;
    private final double maxUploadThroughput;

    @NonNull
    private final int[] downloadPercentile;
    @NonNull
    private final int[] uploadPercentile;

    /**
     * Every argument is assigned as given, with no checks. The arrays are kept by reference, so a
     * caller that later writes to an array it passed in also changes this record.
     */
    public ApplicationStatisticsCubeModel(int parserMethod, @NonNull String packageName,
            @NonNull String appName, @NonNull String appVersion, int roaming, @NonNull EQNetworkGeneration generation,
                                          long beginTime, long endTime, @NonNull String subscriberId, int subscriptionId,
                                          long downloadBackgroundVolume, long uploadBackgroundVolume,
                                          long downloadForegroundVolume, long uploadForegroundVolume,
                                          int totalUseDuration,
                                          int launches,
                                          @NonNull int[] usagePercentile,
                                          int downloadActivityTime,
                                          int uploadActivityTime,
                                          long totalDownloadVolume, long totalUploadVolume,
                                          long screenOnDownloadVolume, long screenOnUploadVolume,
                                          double maxDownloadThroughput, double maxUploadThroughput,
                                          @NonNull int[] downloadPercentile,
                                          @NonNull int[] uploadPercentile) {
        this.parserMethod = parserMethod;
        this.packageName = packageName;
        this.appName = appName;
        this.appVersion = appVersion;
        this.roaming = roaming;
        this.generation = generation;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.downloadBackgroundVolume = downloadBackgroundVolume;
        this.uploadBackgroundVolume = uploadBackgroundVolume;
        this.downloadForegroundVolume = downloadForegroundVolume;
        this.uploadForegroundVolume = uploadForegroundVolume;
        this.totalUseDuration = totalUseDuration;
        this.launches = launches;
        this.usagePercentile = usagePercentile;
        this.downloadActivityTime = downloadActivityTime;
        this.uploadActivityTime = uploadActivityTime;
        this.totalDownloadVolume = totalDownloadVolume;
        this.totalUploadVolume = totalUploadVolume;
        this.screenOnDownloadVolume = screenOnDownloadVolume;
        this.screenOnUploadVolume = screenOnUploadVolume;
        this.maxDownloadThroughput = maxDownloadThroughput;
        this.maxUploadThroughput = maxUploadThroughput;
        this.downloadPercentile = downloadPercentile;
        this.uploadPercentile = uploadPercentile;
    }

    public long getTotalDownloadVolume() {
        return totalDownloadVolume;
    }

    public long getTotalUploadVolume() {
        return totalUploadVolume;
    }

    @NonNull
    public int[] getDownloadPercentile() {
        return downloadPercentile;
    }

    public long getScreenOnDownloadVolume() {
        return screenOnDownloadVolume;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * For a record built by the reader this equals MEASURE_TIME. For example, DATE 1000 and
     * MEASURE_TIME 600 give endTime 1600 and a span of 600.
     */
    public long getTimeSpan() {
        return endTime - beginTime;
    }

    public int getParserMethod() {
        return parserMethod;
    }

    @Override public long getActivityTime() {
        // The cast widens to long before the addition, so two large int times cannot wrap around
        // before the result is widened.
        return (long) downloadActivityTime + uploadActivityTime;
    }

    @Override @NonNull public String getApplicationName() {
        return appName;
    }

    @Override @NonNull public String getApplicationPackageName() {
        return packageName;
    }

    @Override @NonNull public String getApplicationVersion() {
        return appVersion;
    }

    @Override public long getDate() {
        return beginTime;
    }

    @Override public int getDownloadActivityTime() {
        return downloadActivityTime;
    }

    @Override public float getDownloadAverageThroughput() {
        // Uses totalDownloadVolume rather than the background plus foreground sum, so the result
        // is not affected when the reader zeroed those parts. The double from FormatUtils is
        // narrowed to float and then cut to two decimals by round.
        return round(Double.valueOf(FormatUtils.computeBitrateDouble(totalDownloadVolume, (long) downloadActivityTime)).floatValue());
    }

    @Override public float getDownloadMaximumThroughput() {
        // The stored double is narrowed to float and cut to two decimals. StatisticsFilter
        // compares this cut value, not the stored one, against its throughput threshold.
        return round(Double.valueOf(maxDownloadThroughput).floatValue());
    }

    @Override public long getDownloadVolume() {
        // Returns 0 when the reader zeroed both parts for a row on a non-matching subscription.
        return downloadBackgroundVolume + downloadForegroundVolume;
    }

    @Override public long getDownloadVolumeInBackground() {
        return downloadBackgroundVolume;
    }

    @Override public long getDownloadVolumeInForeground() {
        return downloadForegroundVolume;
    }

    @Override public long getDownloadVolumeInScreenOn() {
        return screenOnDownloadVolume;
    }

    @Override public int getLaunches() {
        return launches;
    }

    @Override public int getRoaming() {
        return roaming;
    }

    @Override public EQNetworkGeneration getTechnologyNetwork() {
        return generation;
    }

    @Override public long getTotalUseDuration() {
        return totalUseDuration;
    }

    @Override public long getTotalVolume() {
        // For example, download 300 + 200 and upload 50 + 0 give 550. StatisticsFilter's volume
        // threshold is tested against this sum.
        return getUploadVolume() + getDownloadVolume();
    }

    @Override public int getUploadActivityTime() {
        return uploadActivityTime;
    }

    @Override public float getUploadAverageThroughput() {
        // Works like the download average, using totalUploadVolume and uploadActivityTime.
        return round(Double.valueOf(FormatUtils.computeBitrateDouble(totalUploadVolume, (long) uploadActivityTime)).floatValue());
    }

    @Override public float getUploadMaximumThroughput() {
        return round(Double.valueOf(maxUploadThroughput).floatValue());
    }

    @Override public long getUploadVolume() {
        return uploadBackgroundVolume + uploadForegroundVolume;
    }

    @Override public long getUploadVolumeInBackground() {
        return uploadBackgroundVolume;
    }

    @Override public long getUploadVolumeInForeground() {
        return uploadForegroundVolume;
    }

    @Override public long getUploadVolumeInScreenOn() {
        return screenOnUploadVolume;
    }

    // Truncates to two decimal places.
    private float round(float value) {
        // For example, 12.349f becomes 1234.9, the int cast makes it 1234, and the result is
        // 12.34. Negative values move toward zero: -1.239 becomes -1.23.
        return (int) (value * 100) / 100f;
    }

    @NonNull
    public String getSubscriberId() {
        return subscriberId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    @NonNull
    public int[] getUploadPercentile() {
        // Returns the internal array itself, so writing to it changes this record.
        return uploadPercentile;
    }

    public long getScreenOnUploadVolume() {
        return screenOnUploadVolume;
    }

    @NonNull
    public int[] getUsagePercentile() {
        // Returns the stored array without copying. StatisticsAggregator may pass it straight into
        // a new record.
        return usagePercentile;
    }

    @Override @NonNull public String toString() {
        // Arrays.toString prints the array contents. The activity times, end time, and total and
        // screen-on volumes are not included.
        return "ApplicationStatisticsCubeModel{" +
                "mParserMethod=" + parserMethod +
                ", mPackageName='" + packageName + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mRoaming=" + roaming +
                ", mGeneration=" + generation +
                ", mSubscriberId=" + subscriberId +
                ", mSubscriptionId=" + subscriptionId +
                ", mBeginTimeStamp=" + beginTime +
                ", mDownloadedBackgroundBytes=" + downloadBackgroundVolume +
                ", mUploadedBackgroundBytes=" + uploadBackgroundVolume +
                ", mDownloadedForegroundBytes=" + downloadForegroundVolume +
                ", mUploadedForegroundBytes=" + uploadForegroundVolume +
                ", mUsageDuration=" + totalUseDuration +
                ", mLaunches=" + launches +
                ", mUsagePercentile=" + Arrays.toString(usagePercentile) +
                ", mMaxThroughputDlInKbps=" + maxDownloadThroughput +
                ", mMaxThroughputUlInKbps=" + maxUploadThroughput +
                ", mDownloadPercentile=" + Arrays.toString(downloadPercentile) +
                ", mUploadPercentile=" + Arrays.toString(uploadPercentile) +
                '}';
    }
}
