/*
 * Holds one immutable record of how many bytes a single application downloaded and uploaded
 * between a begin and an end timestamp. It also keeps the app's identity, the connection and
 * roaming state, the network generation and the SIM used. All values are fixed in the constructor
 * and read back through getters that serve both the KPI event interface and the light
 * application-volume result interface, so one object works both as an event and as a result.
 * Duration is computed from the two timestamps rather than stored. formatString and getIntValue
 * throw UnsupportedOperationException, so consumers must use the typed getters instead.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.light.EQApplicationVolumeDataLight;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * This event is sent when the exchanged volume changes for one application.
 *
 */
public class EQVolumePerApplicationChanged implements EQKpiEventInterface, EQApplicationVolumeDataLight {

    /**
     * Package name (e.g. com.google.android.gm)
     */
    @NonNull
    private final String mPackageName;
    @NonNull
    private final String mAppName;
    /**
     * Application version
     */
    @NonNull
    private final String mAppVersion;
    /**
     * Connection state
     */
    private final int mState;
    /**
     * Roaming state
     */
    private final int mRoaming;
    /**
     * Network generation {@link EQNetworkGeneration}
     */
    @NonNull
    private final EQNetworkGeneration mGeneration;
    /**
     * Connection begin timestamp
     */
    private final long mBeginTimeStamp;
    /**
     * Connection end timestamp
     */
    private final long mEndTimeStamp;
    /**
     * Donwloaded bytes
     */
    private final long mDownloadedBytes;
    /**
     * Uploaded bytes
     */
    private final long mUploadedBytes;
    /**
     * Subscriber identifier in case of DSDS capable devices.
     */
    @NonNull
    private final String mSubscriberId;

    /**
     * Subscription identifier in case of DSDS capable devices.
     */
    @Nullable
    private final Integer mSubscriptionId;

    /**
     * Stores each argument as given, without validation; the NonNull and Nullable annotations are
     * only hints, so a null passed here comes back unchanged from the matching getter.
     */
    public EQVolumePerApplicationChanged(@NonNull String packageName,
                                         @NonNull String appName,
                                         @NonNull String appVersion,
                                         int state,
                                         int roaming,
                                         @NonNull EQNetworkGeneration generation,
                                         long beginTimeStamp,
                                         long endTimeStamp,
                                         long downloadedBytes,
                                         long uploadedBytes,
                                         @NonNull String subscriberId,
                                         @Nullable Integer subscriptionId) {
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mAppVersion = appVersion;
        this.mState = state;
        this.mRoaming = roaming;
        this.mGeneration = generation;
        this.mBeginTimeStamp = beginTimeStamp;
        this.mEndTimeStamp = endTimeStamp;
        this.mDownloadedBytes = downloadedBytes;
        this.mUploadedBytes = uploadedBytes;
        this.mSubscriberId = subscriberId;
        this.mSubscriptionId = subscriptionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String formatString() {
        // Not supported; consumers read the typed getters instead.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApplicationName() {
        return mAppName;
    }

    @Override
    public String getApplicationVersion() {
        return mAppVersion;
    }

    @Override
    public long getBeginTimestampInMillis() {
        return mBeginTimeStamp;
    }

    /**
     * The event date is the start of the measured interval, so sorting by getDate orders events by
     * when their traffic began, not by when it ended.
     */
    @Override
    public long getDate() {
        return mBeginTimeStamp;
    }

    @Override
    public long getDownloadVolume() {
        return mDownloadedBytes;
    }

    @Override
    public long getDuration() {
        // Computed, not stored: begin 1000 and end 4500 give 3500 ms; the value is not clamped, so
        // an end before the begin yields a negative duration.
        return mEndTimeStamp - mBeginTimeStamp;
    }

    @Override
    public long getEndTimestampInMillis() {
        return mEndTimeStamp;
    }

    @NonNull
    @Override
    public EQNetworkGeneration getGeneration() {
        return mGeneration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntValue() {
        // Throws; the volumes are read through getDownloadVolume and getUploadVolume.
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public String getPackageName() {
        return mPackageName;
    }

    public int getRoaming() {
        return mRoaming;
    }

    public int getState() {
        return mState;
    }

    @NonNull
    public String getSubscriberId() {
        return mSubscriberId;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return mSubscriptionId;
    }

    @Override
    public long getUploadVolume() {
        return mUploadedBytes;
    }

    @Override
    public boolean isRoaming() {
        // True only for the raw value 2, the encoding TriggerData.Builder.setRoamingOn writes for
        // roaming (1 for not roaming); any other value, including -1 from an unset builder, reads
        // as false.
        return mRoaming == 2;
    }

    @NonNull
    @Override
    public String toString() {
        // Timestamps are printed through TimeUtils with a French locale rather than as raw
        // milliseconds.
        return "EQVolumePerApplicationChanged{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mState=" + mState +
                ", mRoaming=" + mRoaming +
                ", mGeneration=" + mGeneration +
                ", mBeginTimeStamp=" + TimeUtils.formatTimestamp(mBeginTimeStamp, Locale.FRENCH) +
                ", mEndTimeStamp=" + TimeUtils.formatTimestamp(mEndTimeStamp, Locale.FRENCH) +
                ", mDownloadedBytes=" + mDownloadedBytes +
                ", mUploadedBytes=" + mUploadedBytes +
                ", mSubscriberId=" + mSubscriberId +
                '}';
    }

    @Override
    public int getEventId() {
        // A constant: every instance reports the same event id whatever its contents.
        return 30;
    }
}
