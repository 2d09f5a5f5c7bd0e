/*
 * Holds one timed mail-upload sample and feeds its byte count and interval length into the parent
 * so the throughput can be computed; only the round trip time can still change after construction.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

/**
 * One sample of a mail upload: bytes sent during an interval and the round trip time after it.
 */
public class EQMailRawData extends EQThroughputRawData {

    private static final long serialVersionUID = 1;

    /** Time of the sample in milliseconds */
    private final long mTimestamp;
    /** Progress of the upload */
    private final int mProgress;
    /** Round trip time measured after the sample, -1 when it failed */
    private long mRttSize = -1;

    public EQMailRawData(long timestamp, int progress, long bytesTransfered, long activityTime) {
        mTimestamp = timestamp;
        mProgress = progress;
        // Set through the parent's setters, so the parent's getThroughput works on these values
        // with no further setup.
        setBytesTransfered(bytesTransfered);
        setActivityTime(activityTime);
    }

    public long getRttSize() {
        return mRttSize;
    }

    public void setRttSize(long rttSize) {
        mRttSize = rttSize;
    }
}
