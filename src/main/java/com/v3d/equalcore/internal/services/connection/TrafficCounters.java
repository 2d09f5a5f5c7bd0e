package com.v3d.equalcore.internal.services.connection;

import android.net.TrafficStats;

import androidx.annotation.Nullable;

/**
 * This class made of several long fields and some getters.
 * All parameters are set by proper methods
 */
class TrafficCounters {

    /**
     * Timestamps stay 0 until recorded. The getters treat 0 as "not recorded".
     */
    private long connectingTime;
    private long connectedTime;
    private long stopTime;

    /**
     * -1 means no counter was read yet. Volumes are only returned when end is strictly greater
     * than start.
     */
    private long rxBytesStart = -1;
    private long txBytesStart = -1;
    private long rxBytesEnd = -1;
    private long txBytesEnd = -1;

    /**
     * Record connected timestamp and initial traffic counters
     *
     * @param timestamp connected time
     */
    void recordConnected(long timestamp) {
        connectedTime = timestamp;

        // Get traffic counters
        rxBytesStart = TrafficStats.getTotalRxBytes();
        txBytesStart = TrafficStats.getTotalTxBytes();

        // End is set equal to start, so the volume getters return null until recordStop runs. This
        // also drops the end value of any earlier session.
        rxBytesEnd = rxBytesStart;
        txBytesEnd = txBytesStart;
    }

    /**
     * Record start connecting timestamp and initial traffic counters
     *
     * @param timestamp connecting time
     */
    void recordConnecting(long timestamp) {
        connectingTime = timestamp;

        // Get traffic counters
        rxBytesStart = TrafficStats.getTotalRxBytes();
        txBytesStart = TrafficStats.getTotalTxBytes();

        rxBytesEnd = rxBytesStart;
        txBytesEnd = txBytesStart;
    }

    /**
     * Record stop timestamp and final traffic counters
     *
     * @param timestamp disconnect time
     */
    void recordStop(long timestamp) {
        stopTime = timestamp;

        // TrafficStats totals cover every interface since boot, so the difference with the start
        // values includes all device traffic in between.
        rxBytesEnd = TrafficStats.getTotalRxBytes();
        txBytesEnd = TrafficStats.getTotalTxBytes();
    }

    @Nullable
    Long getDownloadedVolume() {
        // Null when no stop was recorded, when no bytes moved, or when the counter went backwards.
        // Example: start 1000 and end 1500 gives 500.
        return rxBytesEnd > rxBytesStart ? rxBytesEnd - rxBytesStart : null;
    }

    @Nullable
    Long getUploadedVolume() {
        return txBytesEnd > txBytesStart ? txBytesEnd - txBytesStart : null;
    }

    @Nullable
    Long getSessionTime() {
        // Example: connecting at 10000 and stop at 12500 gives 2500 ms. Null unless both
        // timestamps are above 0.
        if (stopTime > 0 && connectingTime > 0) {
            return stopTime - connectingTime;
        }
        if ((stopTime > 0) && (connectedTime > 0)) {
            return stopTime - connectedTime;
        }
        return null;
    }

    long getEndTimestamp() {
        return stopTime;
    }

    @Nullable
    Long getPdpContextActivationTime() {
        if (connectedTime > 0 && connectingTime > 0) {
            return connectedTime - connectingTime;
        }
        return null;
    }
}
