/*
 * Immutable result of aggregating socket transfers, holding the per-socket entries with their
 * combined state, response code, size and latency.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ShooterSocketSummary {
    @NonNull
    private final ArrayList<ShooterSocketInformation> informations;
    @NonNull
    private final ShooterSocketInformation.TransferState transferState;
    private final int responseCode;
    /**
     * Filled by the aggregator with the last entry's HTTP message.
     */
    @NonNull
    private final String url;
    /**
     * Sum of transferred bytes divided by 1000, truncated.
     */
    private final long totalKilobytes;
    /**
     * Smallest non-negative elapsed time among the entries; 0 when none is non-negative.
     */
    private final long minimumLatency;

    public ShooterSocketSummary(@NonNull ArrayList<ShooterSocketInformation> informations, @NonNull ShooterSocketInformation.TransferState transferState, int responseCode, @NonNull String url, long totalKilobytes, long minimumLatency) {
        this.informations = informations;
        this.transferState = transferState;
        this.responseCode = responseCode;
        this.url = url;
        this.totalKilobytes = totalKilobytes;
        this.minimumLatency = minimumLatency;
    }

    public long getMinimumLatency() {
        return minimumLatency;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public ArrayList<ShooterSocketInformation> getInformations() {
        return informations;
    }

    @NonNull
    public ShooterSocketInformation.TransferState getTransferState() {
        return transferState;
    }

    public long getTotalKilobytes() {
        return totalKilobytes;
    }

}
