/*
 * Marks an MScoreRawData sample as belonging to a shooter throughput test and adds no fields.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;

/**
 * One sample of a throughput (shooter) test.
 */
public class ShooterRawData extends MScoreRawData {

    private static final long serialVersionUID = 1;

    /**
     * Passes every argument to the parent unchanged and in the same order, so the parent's
     * argument order applies here too.
     */
    public ShooterRawData(long timestamp, double instantSpeed, long bytesTransfered, long activityTime, long totalActivityTime,
              EQNetworkDetailedGeneration techno, String url, int serverSelectionStatus) {
        super(timestamp, instantSpeed, bytesTransfered, activityTime, totalActivityTime, techno, url, serverSelectionStatus);
    }
}
