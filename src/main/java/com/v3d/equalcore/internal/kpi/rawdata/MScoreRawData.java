/*
 * Immutable sample shared by the shooter and scoring tests: every field is final and set in the
 * one constructor, covering timing, transferred bytes, network generation and the chosen server.
 * The subclasses only fix the type, so consumers can tell the two tests apart by class.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;

/**
 * One sample of a throughput (shooter) or scoring test.
 */
public class MScoreRawData extends EQRawDataBase {

    private static final long serialVersionUID = 1;

    /** Time of the sample in milliseconds */
    private final long mTimestamp;
    /** Throughput at the time of the sample */
    private final double mInstantSpeed;
    /** Bytes moved since the session started */
    private final long mBytesTransfered;
    /** Time since the session started, in milliseconds */
    private final long mActivityTime;
    /** Time since the test started, in milliseconds */
    private final long mTotalActivityTime;
    /**
     * Network generation at the time of the sample, stored as passed, null included.
     */
    private final EQNetworkDetailedGeneration mTechno;
    /** Server the test selected, null until it did */
    private final String mURL;
    /**
     * Outcome of the server selection, kept as a plain int code whose values the caller decides.
     */
    private final int mServerSelectionStatus;

    /**
     * Argument order matters: the three longs after instantSpeed are bytes, session time and test
     * time, and swapping two of them still compiles.
     */
    public MScoreRawData(long timestamp, double instantSpeed, long bytesTransfered, long activityTime, long totalActivityTime,
                         EQNetworkDetailedGeneration techno, String url, int serverSelectionStatus) {
        mTimestamp = timestamp;
        mInstantSpeed = instantSpeed;
        mBytesTransfered = bytesTransfered;
        mActivityTime = activityTime;
        mTotalActivityTime = totalActivityTime;
        mTechno = techno;
        mURL = url;
        mServerSelectionStatus = serverSelectionStatus;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getBytesTransfered() {
        return mBytesTransfered;
    }

    public long getActivityTime() {
        return mActivityTime;
    }

    public long getTotalActivityTime() {
        return mTotalActivityTime;
    }

    public EQNetworkDetailedGeneration getTechno() {
        return mTechno;
    }

    public String getURL() {
        return mURL;
    }

    public int getServerSelectionStatus() {
        return mServerSelectionStatus;
    }
}
