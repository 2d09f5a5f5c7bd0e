/*
 * Holds one aggregated per-application traffic record read back from storage: the app's identity,
 * its network context (state, roaming, generation, data activity, screen, subscriber), a time
 * range, byte volumes, activity times, peak throughputs and two percentile arrays.
 * BucketCursorReader builds it from a cursor row. It exposes its range through
 * EventHistory.TimeRange, so it can be handled alongside other time-ranged history items. Every
 * field is final and set only by the constructor, and there are no setters, so a changed value
 * needs a new instance.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.EventHistory;

import java.util.Arrays;
import java.util.Date;

/**
 * ApplicationVolume : represent an aggregated bucket as read from a database cursor.
 */
public class ApplicationVolumeBucket implements EventHistory.TimeRange {

    private final int parsingMethod;
    @NonNull
    private final String packageName;
    @NonNull
    private final String appName;
    @NonNull
    private final String appVersion;
    private final int state;
    private final int roaming;
    @NonNull
    private final EQNetworkGeneration generation;
    private final int dataActivity;
    /**
     * BucketCursorReader sets this to true only when the SCREEN_ON column holds exactly 1; any
     * other value gives false.
     */
    private final boolean screenOn;
    @Nullable
    private final String subscriberId;
    private final long beginTimeStamp;
    private final long endTimeStamp;
    private final long downloadedBytes;
    private final long uploadedBytes;
    private final long uploadDataActivityTimeIsMillis;
    private final long downloadDataActivityTimeIsMillis;
    private final double maxThroughputDlInKbps;
    private final double maxThroughputUlInKbps;
    /**
     * Holds ten entries when built by BucketCursorReader, one per PERCENTILE_DOWNLOAD_0 to
     * PERCENTILE_DOWNLOAD_9 column; the constructor itself accepts an array of any length.
     */
    @NonNull
    private final int [] downloadPercentile;
    @NonNull
    private final int [] uploadPercentile;
    /**
     * BucketCursorReader always passes null here, so buckets read from the database carry no
     * subscription id.
     */
    @Nullable
    private final Integer subscriptionId;

    /**
     * Takes appVersion before appName, the reverse of the field order; both are Strings, so a
     * swapped call still compiles and silently exchanges them. The arrays are stored as given,
     * without copying.
     */
    public ApplicationVolumeBucket(int parsingMethod, @NonNull String packageName, @NonNull String appVersion, @NonNull String appName, int state,int roaming, @NonNull EQNetworkGeneration generation, int dataActivity, boolean screenOn, @Nullable String subscriberId, long beginTimeStamp, long endTimeStamp, long downloadedBytes, long uploadedBytes, long uploadDataActivityTimeIsMillis, long downloadDataActivityTimeIsMillis, double maxThroughputDlInKbps, double maxThroughputUlInKbps, @NonNull int [] downloadPercentile, @NonNull int []uploadPercentile, @Nullable Integer subscriptionId) {
        this.parsingMethod = parsingMethod;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.appName=appName;
        this.state = state;
        this.roaming = roaming;
        this.generation = generation;
        this.screenOn = screenOn;
        this.dataActivity = dataActivity;
        this.subscriberId = subscriberId;
        this.beginTimeStamp = beginTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.downloadedBytes = downloadedBytes;
        this.uploadedBytes = uploadedBytes;
        this.uploadDataActivityTimeIsMillis = uploadDataActivityTimeIsMillis;
        this.downloadDataActivityTimeIsMillis = downloadDataActivityTimeIsMillis;
        this.maxThroughputDlInKbps = maxThroughputDlInKbps;
        this.maxThroughputUlInKbps = maxThroughputUlInKbps;
        this.downloadPercentile = downloadPercentile;
        this.uploadPercentile = uploadPercentile;
        this.subscriptionId = subscriptionId;
    }

    /**
     * Start and end implement EventHistory.TimeRange; when read by BucketCursorReader the end is
     * the begin plus a duration, so end minus start equals that duration.
     */
    @Override
    public long getStartTime() {
        return beginTimeStamp;
    }

    @Override
    public long getEndTime() {
        return endTimeStamp;
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getAppVersion() {
        return appVersion;
    }

    public int getDataActivity() {
        return dataActivity;
    }

    public long getDownloadDataActivityTimeIsMillis() {
        return downloadDataActivityTimeIsMillis;
    }

    /**
     * Returns the stored array itself, so writing into it changes this bucket and any other holder
     * of the same array.
     */
    @NonNull
    public int[] getDownloadPercentile() {
        return downloadPercentile;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    @NonNull
    public EQNetworkGeneration getGeneration() {
        return generation;
    }

    public double getMaxThroughputDlInKbps() {
        return maxThroughputDlInKbps;
    }

    public double getMaxThroughputUlInKbps() {
        return maxThroughputUlInKbps;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public int getParsingMethod() {
        return parsingMethod;
    }

    public int getRoaming() {
        return roaming;
    }

    public int getState() {
        return state;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public long getUploadDataActivityTimeIsMillis() {
        return uploadDataActivityTimeIsMillis;
    }

    /**
     * The same sharing applies as for the download array: the caller gets the bucket's own array.
     */
    @NonNull
    public int[] getUploadPercentile() {
        return uploadPercentile;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    @NonNull
    @Override
    public String toString() {
        // Timestamps go through Date and the arrays through Arrays.toString, so the text shows
        // readable dates and array contents rather than raw millis or array identities.
        return "ApplicationVolumeBucket{" +
                "mParsingMethod=" + parsingMethod +
                ", mPackageName='" + packageName + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mState=" + state +
                ", mRoaming=" + roaming +
                ", mGeneration=" + generation +
                ", mDataActivity=" + dataActivity +
                ", mScreenOn=" + screenOn +
                ", mSubscriberId='" + subscriberId + '\'' +
                ", mBeginTimeStamp=" + new Date(beginTimeStamp) +
                ", mEndTimeStamp=" + new Date(endTimeStamp) +
                ", mDownloadedBytes=" + downloadedBytes +
                ", mUploadedBytes=" + uploadedBytes +
                ", mUploadDataActivityTimeIsMillis=" + uploadDataActivityTimeIsMillis +
                ", mDownloadDataActivityTimeIsMillis=" + downloadDataActivityTimeIsMillis +
                ", mMaxThroughputDlInKbps=" + maxThroughputDlInKbps +
                ", mMaxThroughputUlInKbps=" + maxThroughputUlInKbps +
                ", mDownloadPercentile=" + Arrays.toString(downloadPercentile) +
                ", mUploadPercentile=" + Arrays.toString(uploadPercentile) +
                ", mSubscriptionId=" + subscriptionId +
                '}';
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
