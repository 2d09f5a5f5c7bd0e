package com.v3d.equalcore.internal.provider.impl.applications.usage.bucket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.EventHistory;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * Usage of one application between getStartTime and getEndTime, under a single generation and
 * roaming state. UsageBucketCalculator builds one of these per ApplicationSession.
 */
public class ApplicationUsageBucket implements EventHistory.TimeRange {

    @NonNull
    private final String packageName;
    @NonNull
    private final String appName;
    @NonNull
    private final String appVersion;
    private final int roamingCoverage;
    @NonNull
    private final EQNetworkGeneration generation;
    private final long beginTimestamp;
    private final long endTimestamp;
    /**
     * When built by toUsageBucket, launches is 0 or 1, and useDuration is endTimestamp minus
     * beginTimestamp in milliseconds.
     */
    private final int launches, useDuration;
    @Nullable
    private final String subscriberId;
    /**
     * Must be an array of 6 elements, from 0 to 10, 10 to 30, 30 to 60, 60 to 5 min, 5 to 15 min, and over 15 mins
     */
    @NonNull
    private final int[] durationBuckets;

    /**
     * The durationBuckets array is stored as passed, not copied, and getDurationBuckets returns
     * that same instance. Bucket bounds are in milliseconds: 10000, 30000, 60000, 300000 and
     * 900000.
     */
    public ApplicationUsageBucket(@NonNull String packageName, @NonNull String appName, @NonNull String appVersion, int roamingCoverage, @NonNull EQNetworkGeneration generation, long beginTimestamp, long endTimestamp, int launches, int useDuration, @NonNull int[] durationBuckets, @Nullable String subscriberId) {
        this.packageName = packageName;
        this.appName = appName;
        this.appVersion = appVersion;
        this.endTimestamp = endTimestamp;
        this.roamingCoverage = roamingCoverage;
        this.generation = generation;
        this.beginTimestamp = beginTimestamp;
        this.launches = launches;
        this.useDuration = useDuration;
        this.durationBuckets = durationBuckets;
        this.subscriberId = subscriberId;
    }

    @Override
    public long getStartTime() {
        return beginTimestamp;
    }

    @Override
    public long getEndTime() {
        return endTimestamp;
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getAppVersion() {
        return appVersion;
    }

    @NonNull
    public EQNetworkGeneration getGeneration() {
        return generation;
    }

    public int getLaunches() {
        return launches;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public int getRoamingCoverage() {
        return roamingCoverage;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @NonNull
    public int[] getDurationBuckets() {
        return durationBuckets;
    }

    public int getUseDuration() {
        return useDuration;
    }

    @NonNull
    @Override
    public String toString() {
        // Dates are formatted with a French locale, and durationBuckets is left out of the string.
        return "ApplicationUsageBucket{" +
                "mPackageName='" + packageName + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mRoaming=" + roamingCoverage +
                ", mGeneration=" + generation +
                ", mBeginTimeStamp=" + TimeUtils.formatTimestamp(beginTimestamp, Locale.FRENCH) +
                ", mEndTimeStamp=" + TimeUtils.formatTimestamp(endTimestamp, Locale.FRENCH) +
                ", mLaunches=" + launches +
                ", mUseDuration=" + useDuration +
                ", mSubscriberId=" + subscriberId +
                '}';
    }
}
