/*
 * Describes one application's traffic over a time range as fed into the cube: package, name and
 * version, network context (state, roaming, generation, subscriber), begin and end, and bytes each
 * way. MapperFromSnapshotDeltaToData creates instances, and BucketSplitter builds new ones scaled
 * onto smaller intervals. DurationInputBucket is the subclass used for a zero-volume duration
 * marker. equals and hashCode cover all fifteen fields, so two inputs are equal only when every
 * value matches and their classes are the same.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.provider.EventHistory;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * Application volume bucket over a time range.
 */
public class ApplicationVolumeInput implements CubeEvent, EventHistory.TimeRange {


    private final int parsingMethod;
    /**
     * Held as a flag here, unlike the integer data activity kept by ApplicationVolumeBucket.
     */
    private final boolean dataActivity;
    @NonNull
    private final String packageName;
    @NonNull
    private final String appVersion;
    @NonNull
    private final String appName;
    private final int state;
    private final int roaming;
    @NonNull
    private final EQNetworkGeneration generation;
    private final long beginTimeStamp;
    private final long endTimeStamp;
    private final long downloadedBytes;
    private final long uploadedBytes;
    @Nullable
    private final String subscriberId;
    @Nullable
    private final Integer subscriptionId;
    private final boolean screenOn;


    /**
     * Construct a new ApplicationVolumeInput.
     *
     * @param packageName the application package name.
     * @param beginTimeStamp the beginning time stamp.
     * @param endTimeStamp the ending time stamp.
     * @param downloadedBytes the number of downloaded bytes.
     * @param uploadedBytes the number of uploaded bytes.
     * @param subscriberId the subscriber id linked with the subscription.
     */
    public ApplicationVolumeInput(int parsingMethod,  @NonNull String packageName, @NonNull String appVersion, @NonNull String appName, final int state, final int roaming,
                                  @NonNull EQNetworkGeneration generation, final long beginTimeStamp, final long endTimeStamp, final long downloadedBytes,
                                  final long uploadedBytes, final boolean dataActivity, final boolean screenOn, @Nullable final String subscriberId, @Nullable final Integer subscriptionId) {
        // Takes appVersion before appName; both are Strings, so swapped arguments compile and
        // silently exchange the values.
        this.parsingMethod = parsingMethod;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.appName = appName;
        this.state = state;
        this.roaming = roaming;
        this.generation = generation;
        this.beginTimeStamp = beginTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.downloadedBytes = downloadedBytes;
        this.uploadedBytes = uploadedBytes;
        this.dataActivity = dataActivity;
        this.screenOn = screenOn;
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
    }


    @Override
    public long getStartTime() {
        return beginTimeStamp;
    }

    @Override
    public long getEndTime() {
        return endTimeStamp;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public int getParsingMethod() {
        return parsingMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a DurationInputBucket never equals a plain
        // ApplicationVolumeInput, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationVolumeInput that = (ApplicationVolumeInput) o;

        if (parsingMethod != that.parsingMethod) return false;
        if (state != that.state) return false;
        if (roaming != that.roaming) return false;
        if (beginTimeStamp != that.beginTimeStamp) return false;
        if (endTimeStamp != that.endTimeStamp) return false;
        if (downloadedBytes != that.downloadedBytes) return false;
        if (uploadedBytes != that.uploadedBytes) return false;
        if (dataActivity != that.dataActivity) return false;
        if(screenOn != that.screenOn) return false;
        // The three names are dereferenced without a null check and rely on their non-null
        // contract; a null here throws NullPointerException.
        if (!packageName.equals(that.packageName)) return false;
        if (!appName.equals(that.appName)) return false;
        if (!appVersion.equals(that.appVersion)) return false;
        // Enum constants are singletons, so an identity comparison is enough.
        if (generation != that.generation) return false;
        // Null-aware comparison: two null subscriber ids count as equal, while a null and a
        // non-null one do not.
        if (subscriberId != null ? !subscriberId.equals(that.subscriberId) : that.subscriberId != null) return false;
        return subscriptionId != null ? subscriptionId.equals(that.subscriptionId) : that.subscriptionId == null;

    }

    public int getRoaming() {
        return roaming;
    }

    public int getState() {
        return state;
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

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields compared in equals through a chain with multiplier 31, so equal
        // inputs always produce equal hashes.
        int result = parsingMethod;
        result = 31 * result + packageName.hashCode();
        result = 31 * result + appName.hashCode();
        result = 31 * result + appVersion.hashCode();
        result = 31 * result + state;
        result = 31 * result + roaming;
        result = 31 * result + generation.hashCode();
        // Each long is folded to an int by XORing its high and low 32 bits, as Long.hashCode does;
        // for example, 0x1_00000002 folds to 3.
        result = 31 * result + (int) (beginTimeStamp ^ (beginTimeStamp >>> 32));
        result = 31 * result + (int) (endTimeStamp ^ (endTimeStamp >>> 32));
        result = 31 * result + (int) (downloadedBytes ^ (downloadedBytes >>> 32));
        result = 31 * result + (int) (uploadedBytes ^ (uploadedBytes >>> 32));
        // Booleans contribute 1 or 0.
        result = 31 * result + (dataActivity ? 1 : 0);
        result = 31 * result + (screenOn ? 1 : 0);
        // A null id contributes 0, consistent with equals treating two nulls as equal.
        result = 31 * result + (subscriberId != null ? subscriberId.hashCode() : 0);
        result = 31 * result + (subscriptionId != null ? subscriptionId.hashCode() : 0);
        return result;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public boolean isDataActivity() {
        return dataActivity;
    }

    @NonNull
    @Override
    public String toString() {
        // Timestamps are formatted by TimeUtils with the French locale instead of being shown as
        // raw millis.
        return "ApplicationVolumeBucket{" +
                "mPackageName='" + packageName + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mState=" + state +
                ", mRoaming=" + roaming +
                ", mGeneration=" + generation +
                ", mBeginTimeStamp=" + TimeUtils.formatTimestamp(beginTimeStamp, Locale.FRENCH) +
                ", mEndTimeStamp=" + TimeUtils.formatTimestamp(endTimeStamp, Locale.FRENCH) +
                ", mDownloadedBytes=" + downloadedBytes +
                ", mUploadedBytes=" + uploadedBytes +
                ", mDataActivity=" + dataActivity +
                ", mSubscriberId=" + subscriberId +
                ", mSubscriptionId=" + subscriptionId +
                '}';
    }
}
