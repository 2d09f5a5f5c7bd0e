package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * Wrapper object for access to usage per application.
 */
public class EQUsagePerApplicationChanged implements EQKpiEventInterface {
    /**
     * Package name (ex : com.facebook.orca)
     */
    private @NonNull
    final String mPackageName;
    /**
     * Application Name (ex : Facebook Messenger)
     */
    private @NonNull
    final String mAppName;
    /**
     * Application version (ex : 7.0)
     */
    private @NonNull
    final String mAppVersion;
    /**
     * Current network connection state.
     */
    private final int mState;
    /**
     * In roaming state yes or no.
     */
    private final int mRoaming;
    /**
     * Network generation.
     */
    private @NonNull
    final EQNetworkGeneration mGeneration;
    /**
     * The beginning of the timestamp used for start of usage application.
     */
    private final long mBeginTimeStamp;
    /**
     * The end of the timestamp used for start of usage application.
     */
    private final long mEndTimeStamp;
    /**
     * Represents the number of applications launches.
     */
    private final int mLaunches;
    /**
     * Represents the time the application was used.
     */
    private final int mUseDuration;
    /**
     * The percentile of usage.
     */
    private @NonNull
    final int[] mUsagePercentile;
    /**
     * Subscriber identifier.
     */
    private @NonNull
    final String mSubscriberId;

    /**
     * Constructor.
     *
     * @param packageName     The application package name
     * @param appName         The application name
     * @param appVersion      The application version
     * @param state           The application network status
     * @param roaming         The current network roaming status
     * @param generation      The current network generation
     * @param beginTimeStamp  The beginning application timestamp
     * @param endTimeStamp    The end application timestamp
     * @param launches        The number of application launches
     * @param usageDuration   The duration of application usage
     * @param usagePercentile The percentile of usage
     * @param subscriberId    The subscriber identifier
     */
    public EQUsagePerApplicationChanged(@NonNull String packageName
            , @NonNull String appName
            , @NonNull String appVersion
            , final int state
            , final int roaming
            , @NonNull EQNetworkGeneration generation
            , final long beginTimeStamp
            , final long endTimeStamp
            , final int launches
            , final int usageDuration
            , @NonNull int[] usagePercentile
            , @NonNull String subscriberId
    ) {
        // All values are stored as given, with no checks on range, on begin not after end, or on
        // nonzero counts.
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mAppVersion = appVersion;
        // state and roaming are plain ints, passed through unchanged to getRoaming and toString.
        // state has no getter.
        this.mState = state;
        this.mRoaming = roaming;
        this.mGeneration = generation;
        this.mBeginTimeStamp = beginTimeStamp;
        this.mEndTimeStamp = endTimeStamp;
        this.mLaunches = launches;
        this.mUseDuration = usageDuration;
        // The array reference is kept as is, and getUsagePercentile returns that same reference,
        // so a change through either side is seen by both.
        this.mUsagePercentile = usagePercentile;
        this.mSubscriberId = subscriberId;
    }

    /**
     * 30 is the fixed id of this event.
     */
    @Override
    public int getEventId() {
        return 30;
    }

    @Override
    public int getIntValue() {
        // This event exposes its data only through the typed getters, so this and formatString
        // throw.
        throw new UnsupportedOperationException();
    }


    @Override
    public long getDate() {
        // Unlike the other events here, the date is the start of the usage period, not the
        // construction time.
        return this.mBeginTimeStamp;
    }

    @Override
    public String formatString() {
        throw new UnsupportedOperationException();
    }

    /**
     * Getter application name.
     *
     * @return the application name
     */
    public String getApplicationName() {
        return this.mAppName;
    }

    /**
     * Getter application version.
     *
     * @return the application version
     */
    public String getApplicationVersion() {
        return this.mAppVersion;
    }

    /**
     * Getter beginning application timestamp.
     *
     * @return the beginning application timestamp in millis
     */
    public long getBeginTimestampInMillis() {
        return this.mBeginTimeStamp;
    }

    /**
     * Getter end application timestamp.
     *
     * @return the application end timestamp in millis
     */
    public long getEndTimestampInMillis() {
        // This is expected in milliseconds like the begin timestamp. It is not checked against it.
        return this.mEndTimeStamp;
    }

    /**
     * Getter network generation.
     *
     * @return the network generation
     */
    public @NonNull
    EQNetworkGeneration getGeneration() {
        return this.mGeneration;
    }

    /**
     * Getter application number of launches.
     *
     * @return the number launches
     */
    public int getLaunches() {
        return this.mLaunches;
    }

    /**
     * Getter application package name.
     *
     * @return package name
     */
    public @NonNull
    String getPackageName() {
        return this.mPackageName;
    }

    /**
     * Getter application roaming status.
     *
     * @return the current roaming status
     */
    public int getRoaming() {
        return this.mRoaming;
    }

    /**
     * Getter application subscriber identifier.
     *
     * @return the subscriber identifier
     */
    public @NonNull
    String getSubscriberId() {
        return this.mSubscriberId;
    }

    /**
     * Getter percentile of usage.
     *
     * @return the percentile of usage
     */
    public @NonNull
    int[] getUsagePercentile() {
        return this.mUsagePercentile;
    }

    /**
     * Getter use duration.
     *
     * @return the use duration
     */
    public int getUseDuration() {
        // This value comes from the constructor's usageDuration argument.
        return this.mUseDuration;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("EQUsagePerApplicationChanged{");
        str.append("mPackageName='").append(this.mPackageName).append('\'');
        str.append(", mAppName='").append(this.mAppName).append('\'');
        str.append(", mAppVersion='").append(this.mAppVersion).append('\'');
        // state and roaming are printed as raw ints.
        str.append(", mState=").append(this.mState);
        str.append(", mRoaming=").append(this.mRoaming);
        str.append(", mGeneration=").append(this.mGeneration);
        // Timestamps are formatted with the French locale whatever the device locale. The usage
        // percentiles are not printed.
        str.append(", mBeginTimeStamp=").append(TimeUtils.formatTimestamp(this.mBeginTimeStamp, Locale.FRENCH));
        str.append(", mEndTimeStamp=").append(TimeUtils.formatTimestamp(this.mEndTimeStamp, Locale.FRENCH));
        str.append(", mLaunches=").append(this.mLaunches);
        str.append(", mUseDuration=").append(this.mUseDuration);
        str.append(", mSubscriberId=").append(this.mSubscriberId);
        str.append('}');
        return str.toString();
    }
}
