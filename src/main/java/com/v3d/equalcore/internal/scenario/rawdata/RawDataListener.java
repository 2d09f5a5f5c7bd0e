package com.v3d.equalcore.internal.scenario.rawdata;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;

/**
 * Receives mScore raw data samples and the end of the transfer.
 */

public interface RawDataListener {

    /**
     * percent is the larger of volume and time progress, capped at 100.
     */
    void onRawData(int percent, int rawDataSampleCount, @NonNull MScoreRawData rawData);

    void onFinished();
}
