/*
 * Immutable per-application traffic record for one time window. It holds a uid with its
 * background, connection-type and roaming flags, the byte counts in each direction, and optional
 * subscriber and subscription ids. Snapshot groups these records by getKey and, when two share a
 * key, replaces them with a new instance whose byte counts are summed.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ApplicationVolume {

    @Nullable
    private final String subscriberId;

    @Nullable
    private final Integer subscriptionId;

    private final long beginTimestamp;
    private final long endTimestamp;
    private final int uid;
    private final int backgroundMode;
    private final int roaming;
    private final long downloadedBytes;
    private final long uploadedBytes;
    private final int connectionType;

    /**
     * The argument order puts connectionType before roaming, unlike the field declarations, so
     * callers passing positional ints must follow the constructor.
     */
    public ApplicationVolume(@Nullable String subscriberId, @Nullable Integer subscriptionId, long beginTimestamp, long endTimestamp, int uid, int backgroundMode, int connectionType, int roaming, long downloadedBytes, long uploadedBytes) {
        this.subscriberId = subscriberId;
        this.subscriptionId = subscriptionId;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
        this.uid = uid;
        this.backgroundMode = backgroundMode;
        this.roaming = roaming;
        this.downloadedBytes = downloadedBytes;
        this.uploadedBytes = uploadedBytes;
        this.connectionType = connectionType;
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * Grouping key built from the uid and the three flags only; for example, uid 10123, background
     * 1, connection 0 and roaming 0 give "10123-1-0-0". Records that differ only in timestamps or
     * subscriber fields therefore collide and are merged by Snapshot.
     */
    public String getKey() {
        return uid + "-" + backgroundMode + "-" + connectionType + "-" + roaming;
    }

    public int getRoaming() {
        return roaming;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    @Nullable
    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public int getUid() {
        return uid;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    /**
     * Debug text; the subscription id is not included.
     */
    @Override
    @NonNull
    public String toString() {
        return "ApplicationVolume{" +
                "mSubscriberId='" + subscriberId + '\'' +
                ", mBeginDataInMillis=" + beginTimestamp +
                ", mEndDataInMillis=" + endTimestamp +
                ", mUid=" + uid +
                ", mBackgroundMode=" + backgroundMode +
                ", mConnectionType=" + connectionType +
                ", mRoaming=" + roaming +
                ", mDownloadedBytes=" + downloadedBytes +
                ", mUploadedBytes=" + uploadedBytes +
                '}';
    }
}
