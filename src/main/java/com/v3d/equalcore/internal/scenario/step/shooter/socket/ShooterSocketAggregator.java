/*
 * Folds per-socket results into one summary. The state is the highest TransferState ordinal, the
 * latency the smallest non-negative elapsed time, and the size the sum of bytes. The response code
 * and message are taken from the last entry.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ShooterSocketAggregator {
    public ShooterSocketSummary summarize(@NonNull ArrayList<ShooterSocketInformation> informations){
        int doneState = -1;
        int responseCode = -1;
        long totalSize = 0;
        long minimumLatency = 0;
        String url = "";
        for (ShooterSocketInformation information : informations) {
            doneState = Math.max(doneState, information.getTransferState().ordinal());
            // The first non-negative elapsed time seeds the minimum, so entries with negative
            // times never pull it down to zero or below.
            if(minimumLatency == 0 && information.getElapsedTime() >=0) {
                minimumLatency = information.getElapsedTime();
            }
            if(information.getElapsedTime() >=0) {
                minimumLatency = Math.min(minimumLatency, information.getElapsedTime());
            }
            totalSize +=information.getBytesTransferred();
            responseCode  = information.getHttpResponseCode();
            url = information.getHttpMessage();
        }
        // Bytes become kilobytes by integer division by 1000; 2500999 bytes gives 2500. With an
        // empty list doneState stays -1 and the values() lookup throws
        // ArrayIndexOutOfBoundsException.
        return new ShooterSocketSummary(informations, ShooterSocketInformation.TransferState.values()[doneState], responseCode, url,totalSize / 1000, minimumLatency);
    }
}
