/*
 * Holds one unchangeable row bound for the cube. The row joins volume figures (byte counts,
 * throughputs, percentile arrays, data-activity times) and usage figures (duration, launches,
 * usage percentile) for one application over one time window. Values only enter through the nested
 * Builder, whose four from* methods each copy the fields their source provides and leave the rest
 * at the builder defaults. build then hands every builder field to the private constructor. The
 * getters return the stored array references themselves, not copies.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.insertion;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.ApplicationVolumeBucket;
import com.v3d.equalcore.internal.provider.events.EQUsagePerApplicationChanged;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Arrays;
import java.util.Locale;

public class CubeInsertionModel implements CubeEvent {

    /**
     * Stays at the builder's -1 on the two change-event paths; fromUsageCube copies the bucket's
     * value and fromUsageBucket sets 3.
     */
    private final int mParsingMethod;

    @NonNull
    private final String mPackageName;

    @NonNull
    private final String mAppName;

    @NonNull
    private final String mAppVersion;

    /**
     * Fixed at 2 by fromUsageChange and fromUsageBucket; the other two paths copy it from their
     * source.
     */
    private final int mState;

    private final int mRoaming;

    /**
     * The builder gives this field and the three name fields no default, so at least one from*
     * method must run before build for them to hold a value.
     */
    @NonNull
    private final EQNetworkGeneration mGeneration;

    /**
     * Begin and end come from each source's begin/start and end values unchanged; no path checks
     * that begin precedes end.
     */
    private final long mBeginTimeStamp;

    private final long mEndTimeStamp;

    private final long mDownloadedBytes;

    private final long mUploadedBytes;

    /**
     * Duration and launches are only filled by the two usage paths; the volume paths leave both at
     * 0.
     */
    private final int mUseDuration;

    private final int mLaunches;

    @NonNull
    private final int[] mUsagePercentile;

    /**
     * True only when a volume cube bucket reports data activity 2; every other path leaves it
     * false.
     */
    private final boolean mDataActivity;

    private final boolean mScreenOn;

    /**
     * The two activity times, the two throughputs and the download and upload percentiles are
     * filled only by fromUsageCube; the other paths keep 0 or nine zeroed slots.
     */
    private final long mUploadDataActivityTime;

    private final long mDownloadDataActivityTime;

    private final double mMaxThroughputDlInKbps;

    private final double mMaxThroughputUlInKbps;

    @NonNull
    private final int[] mDownloadPercentile;

    @NonNull
    private final int[] mUploadPercentile;

    /**
     * The only value taken from the Builder constructor instead of a from* method.
     */
    @Nullable
    private final String mSubscriberId;

    /**
     * Set by fromVolumeChange and fromUsageCube; the usage paths leave it null.
     */
    @Nullable
    private final Integer mSubscriptionId;

    /**
     * Stores the arguments exactly as given, with no checks or copies. The parameter order must
     * match the call in build, because neighbours share types and a swap would still compile: the
     * two long timestamps, the two long byte counts, the two double throughputs, and the three int
     * arrays.
     */
    private CubeInsertionModel(
            int mParsingMethod,
            @NonNull String mPackageName,
            @NonNull String mAppName,
            @NonNull String mAppVersion,
            int mState,
            int mRoaming,
            @NonNull EQNetworkGeneration mGeneration,
            long mBeginTimeStamp,
            long mEndTimeStamp,
            long mDownloadedBytes,
            long mUploadedBytes,
            int mUseDuration,
            int mLaunches,
            @NonNull int[] mUsagePercentile,
            boolean mDataActivity,
            boolean mScreenOn,
            long mUploadDataActivityTime,
            long mDownloadDataActivityTime,
            double mMaxThroughputDlInKbps,
            double mMaxThroughputUlInKbps,
            @NonNull int[] mDownloadPercentile,
            @NonNull int[] mUploadPercentile,
            @Nullable String mSubscriberId,
            @Nullable Integer mSubscriptionID
    ) {
        this.mParsingMethod = mParsingMethod;
        this.mPackageName = mPackageName;
        this.mAppName = mAppName;
        this.mAppVersion = mAppVersion;
        this.mState = mState;
        this.mRoaming = mRoaming;
        this.mGeneration = mGeneration;
        this.mBeginTimeStamp = mBeginTimeStamp;
        this.mEndTimeStamp = mEndTimeStamp;
        this.mDownloadedBytes = mDownloadedBytes;
        this.mUploadedBytes = mUploadedBytes;
        this.mUseDuration = mUseDuration;
        this.mLaunches = mLaunches;
        this.mUsagePercentile = mUsagePercentile;
        this.mDataActivity = mDataActivity;
        this.mScreenOn = mScreenOn;
        this.mUploadDataActivityTime = mUploadDataActivityTime;
        this.mDownloadDataActivityTime = mDownloadDataActivityTime;
        this.mMaxThroughputDlInKbps = mMaxThroughputDlInKbps;
        this.mMaxThroughputUlInKbps = mMaxThroughputUlInKbps;
        this.mDownloadPercentile = mDownloadPercentile;
        this.mUploadPercentile = mUploadPercentile;
        this.mSubscriberId = mSubscriberId;
        this.mSubscriptionId = mSubscriptionID;
    }

    /**
     * @return Begin timestamp (in millis).
     */
    public long getBeginTimeStamp() {
        return mBeginTimeStamp;
    }

    /**
     * @return Download data activity time (in millis).
     */
    public long getDownloadDataActivityTime() {
        return mDownloadDataActivityTime;
    }

    /**
     * @return Download percentiles
     */
    @NonNull
    public int[] getDownloadPercentile() {
        return mDownloadPercentile;
    }

    /**
     * @return Downloaded bytes
     */
    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    /**
     * @return End timestamp (in millis).
     */
    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    /**
     * @return Number of launches
     */
    public int getLaunches() {
        return mLaunches;
    }

    /**
     * @return Max throughput in kbps
     */
    public double getMaxThroughputDlInKbps() {
        return mMaxThroughputDlInKbps;
    }

    /**
     * @return Application name.
     */
    @NonNull
    public String getAppName() {
        return mAppName;
    }

    /**
     * @return Application version.
     */
    @NonNull
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * @return Network generation.
     */
    @NonNull
    public EQNetworkGeneration getGeneration() {
        return mGeneration;
    }

    /**
     * @return Max throughput in kbps
     */
    public double getMaxThroughputUlInKbps() {
        return mMaxThroughputUlInKbps;
    }

    /**
     * @return Package name.
     */
    @NonNull
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @return Whether the screen was on
     */
    public boolean isScreenOn() {
        return mScreenOn;
    }

    /**
     * @return Parsing method
     */
    public int getParsingMethod() {
        return mParsingMethod;
    }

    /**
     * @return Roaming value
     */
    public int getRoaming() {
        return mRoaming;
    }

    /**
     * @return State
     */
    public int getState() {
        return mState;
    }

    /**
     * @return subscriberId or null
     */
    @Nullable
    public String getSubscriberId() {
        return mSubscriberId;
    }

    /**
     * @return subscriptionId or null
     */
    @Nullable
    public Integer getSubscriptionId() {
        return mSubscriptionId;
    }

    /**
     * @return Upload data activity time (in millis).
     */
    public long getUploadDataActivityTime() {
        return mUploadDataActivityTime;
    }

    /**
     * @return Upload percentiles
     */
    @NonNull
    public int[] getUploadPercentile() {
        return mUploadPercentile;
    }

    /**
     * @return Uploaded bytes
     */
    public long getUploadedBytes() {
        return mUploadedBytes;
    }

    /**
     * @return Usage percentiles
     */
    @NonNull
    public int[] getUsagePercentile() {
        return mUsagePercentile;
    }

    /**
     * @return Duration
     */
    public int getUseDuration() {
        return mUseDuration;
    }

    /**
     * @return Data activity flag
     */
    public boolean isDataActivity() {
        return mDataActivity;
    }

    /**
     * The two timestamps are formatted through TimeUtils with the French locale, and the int
     * arrays are printed element by element. Other values are appended raw, so a null subscriber
     * id prints inside quotes.
     */
    @NonNull
    @Override
    public String toString() {
        return "CubeInsertionModel{" +
                "mParsingMethod=" + mParsingMethod +
                ", mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mState=" + mState +
                ", mRoaming=" + mRoaming +
                ", mGeneration=" + mGeneration +
                ", mBeginTimeStamp=" + TimeUtils.formatTimestamp(mBeginTimeStamp, Locale.FRENCH) +
                ", mEndTimeStamp=" + TimeUtils.formatTimestamp(mEndTimeStamp, Locale.FRENCH) +
                ", mDownloadedBytes=" + mDownloadedBytes +
                ", mUploadedBytes=" + mUploadedBytes +
                ", mUseDuration=" + mUseDuration +
                ", mLaunches=" + mLaunches +
                ", mUsagePercentile=" + Arrays.toString(mUsagePercentile) +
                ", mDataActivity=" + mDataActivity +
                ", mScreenOn=" + mScreenOn +
                ", mUploadDataActivityTimeInMillis=" + mUploadDataActivityTime +
                ", mDownloadDataActivityTimeInMillis=" + mDownloadDataActivityTime +
                ", mMaxThroughputDlInKbps=" + mMaxThroughputDlInKbps +
                ", mMaxThroughputUlInKbps=" + mMaxThroughputUlInKbps +
                ", mDownloadPercentile=" + Arrays.toString(mDownloadPercentile) +
                ", mUploadPercentile=" + Arrays.toString(mUploadPercentile) +
                ", mSubscriberId='" + mSubscriberId + '\'' +
                ", mSubscriptionId=" + mSubscriptionId +
                '}';
    }

    /**
     * Builder.
     */
    public static final class Builder {
        /**
         * Defaults for anything a source does not set: -1 for the parsing method, zero or false
         * for counters, flags and throughputs, and zeroed arrays of 6 and 9 slots.
         */
        private int mParsingMethod = -1;
        private String mPackageName;
        private String mAppName;
        private String mAppVersion;
        private int mState;
        private int mRoaming;
        private EQNetworkGeneration mGeneration;
        private long mBeginTimeStamp;
        private long mEndTimeStamp;
        private long mDownloadedBytes = 0;
        private long mUploadedBytes = 0;
        private int mUseDuration = 0;
        private int mLaunches = 0;
        private int[] mUsagePercentile = new int[6];
        private boolean mDataActivity = false;
        private boolean mScreenOn = false;
        private long mUploadDataActivityTime = 0;
        private long mDownloadDataActivityTime = 0;
        private double mMaxThroughputDlInKbps = 0;
        private double mMaxThroughputUlInKbps = 0;
        private int[] mDownloadPercentile = new int[9];
        private int[] mUploadPercentile = new int[9];
        /**
         * Final because only the constructor assigns it; no from* method overwrites it, while the
         * subscription id below can be set later.
         */
        @Nullable private final String mSubscriberId;
        @Nullable private Integer mSubscriptionId;

        public Builder(@Nullable String subscriberId) {
            mSubscriberId = subscriberId;
        }

        /**
         * Copies identity, network, time window, byte counts and subscription id from a volume
         * change event. Duration, launches, percentiles, throughputs and activity data keep their
         * defaults, and the parsing method stays -1.
         */
        public Builder fromVolumeChange(EQVolumePerApplicationChanged volumeChanged) {
            mAppVersion = volumeChanged.getApplicationVersion();
            mAppName = volumeChanged.getApplicationName();
            mPackageName = volumeChanged.getPackageName();
            mState = volumeChanged.getState();
            mRoaming = volumeChanged.getRoaming();
            mGeneration = volumeChanged.getGeneration();
            mBeginTimeStamp = volumeChanged.getBeginTimestampInMillis();
            mEndTimeStamp = volumeChanged.getEndTimestampInMillis();
            mDownloadedBytes = volumeChanged.getDownloadVolume();
            mUploadedBytes = volumeChanged.getUploadVolume();
            mSubscriptionId = volumeChanged.getSubscriptionId();
            return this;
        }

        /**
         * Copies identity, network, time window and the usage figures from a usage change event.
         * Byte counts stay 0 and the subscription id stays null.
         */
        public Builder fromUsageChange(EQUsagePerApplicationChanged usageChanged) {
            mAppVersion = usageChanged.getApplicationVersion();
            mAppName = usageChanged.getApplicationName();
            mPackageName = usageChanged.getPackageName();
            // State is fixed here rather than read from the event, matching the value
            // fromUsageBucket sets.
            mState = 2;
            mRoaming = usageChanged.getRoaming();
            mGeneration = usageChanged.getGeneration();
            mBeginTimeStamp = usageChanged.getBeginTimestampInMillis();
            mEndTimeStamp = usageChanged.getEndTimestampInMillis();
            mUseDuration = usageChanged.getUseDuration();
            mLaunches = usageChanged.getLaunches();
            mUsagePercentile = usageChanged.getUsagePercentile();
            return this;
        }

        /**
         * The mapper uses this package-private path for volume buckets. It is the only path that
         * fills the throughputs, the download and upload percentiles, the screen and data-activity
         * fields and the activity times, and the only one that copies the parsing method.
         * Duration, launches and usage percentile keep their defaults.
         */
        Builder fromUsageCube(ApplicationVolumeBucket event) {
            mParsingMethod = event.getParsingMethod();
            mAppVersion = event.getAppVersion();
            mAppName = event.getAppName();
            mPackageName = event.getPackageName();
            mState = event.getState();
            mRoaming = event.getRoaming();
            mGeneration = event.getGeneration();
            mBeginTimeStamp = event.getStartTime();
            mEndTimeStamp = event.getEndTime();
            mDownloadedBytes = event.getDownloadedBytes();
            mUploadedBytes = event.getUploadedBytes();
            mMaxThroughputDlInKbps = event.getMaxThroughputDlInKbps();
            mMaxThroughputUlInKbps = event.getMaxThroughputUlInKbps();
            mDownloadPercentile = event.getDownloadPercentile();
            mUploadPercentile = event.getUploadPercentile();
            // Reduces the bucket's integer activity code to a flag: 2 gives true, while 1 or 0,
            // for example, give false.
            mDataActivity = event.getDataActivity() == 2;
            mScreenOn = event.isScreenOn();
            mDownloadDataActivityTime = event.getDownloadDataActivityTimeIsMillis();
            mUploadDataActivityTime = event.getUploadDataActivityTimeIsMillis();
            mSubscriptionId = event.getSubscriptionId();
            return this;
        }

        /**
         * The mapper uses this package-private path for usage buckets. Roaming is read from the
         * bucket's roaming coverage and the duration buckets become the usage percentile. Byte
         * counts, volume fields and the subscription id keep their defaults.
         */
        Builder fromUsageBucket(ApplicationUsageBucket event) {
            mAppVersion = event.getAppVersion();
            mAppName = event.getAppName();
            mPackageName = event.getPackageName();
            mState = 2;
            mRoaming = event.getRoamingCoverage();
            mGeneration = event.getGeneration();
            mBeginTimeStamp = event.getStartTime();
            mEndTimeStamp = event.getEndTime();
            mUseDuration = event.getUseDuration();
            mLaunches = event.getLaunches();
            mUsagePercentile = event.getDurationBuckets();
            // Unlike fromUsageChange, this path sets a parsing method instead of leaving -1.
            mParsingMethod = 3;
            return this;
        }

        /**
         * @return CubeInsertionModel
         */
        public CubeInsertionModel build() {
            // Any mix of from* calls may come before this one; later calls overwrite the fields
            // they share, and a field set only by an earlier call keeps its value.
            return new CubeInsertionModel(mParsingMethod, mPackageName, mAppName, mAppVersion, mState, mRoaming, mGeneration, mBeginTimeStamp, mEndTimeStamp,
                    mDownloadedBytes, mUploadedBytes, mUseDuration, mLaunches, mUsagePercentile, mDataActivity, mScreenOn, mUploadDataActivityTime,
                    mDownloadDataActivityTime, mMaxThroughputDlInKbps, mMaxThroughputUlInKbps, mDownloadPercentile, mUploadPercentile, mSubscriberId, mSubscriptionId);
        }
    }
}
