/*
 * Base sample for transfers: it records the network generation, the bytes moved, the interval
 * length and the latency, and derives the throughput from the bytes and the interval. The FTP,
 * HTTP, mail and video samples extend it with their own detail.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.utils.FormatUtils;

/**
 * Progress of a transfer: bytes moved during an interval, its length and the latency.
 */
public class EQThroughputRawData extends EQRawDataBase {

    private static final long serialVersionUID = 1;

    /**
     * Network generation the sample was taken on; null until setTechno is called.
     */
    private EQNetworkDetailedGeneration mTechno;
    /** Bytes moved during the interval */
    private Long mBytesTransfered;
    /** Length of the interval in milliseconds */
    private Long mActivityTime;
    /** Latency in milliseconds */
    private Long mLatency;

    public EQNetworkDetailedGeneration getTechno() {
        return mTechno;
    }

    public void setTechno(EQNetworkDetailedGeneration techno) {
        mTechno = techno;
    }

    public Long getBytesTransfered() {
        return mBytesTransfered;
    }

    public void setBytesTransfered(@Nullable Long bytesTransfered) {
        mBytesTransfered = bytesTransfered;
    }

    public Long getActivityTime() {
        return mActivityTime;
    }

    public void setActivityTime(@Nullable Long activityTime) {
        mActivityTime = activityTime;
    }

    public Long getLatency() {
        return mLatency;
    }

    public void setLatency(@Nullable Long latency) {
        mLatency = latency;
    }

    /**
     * @return the throughput of the interval in kbit/s, 0 when nothing moved
     */
    public double getThroughput() {
        // Both values go to FormatUtils as the nullable wrappers they are, and the result depends
        // only on bytes and interval, never on latency or network generation.
        return FormatUtils.computeBitrateDouble(mBytesTransfered, mActivityTime);
    }
}
