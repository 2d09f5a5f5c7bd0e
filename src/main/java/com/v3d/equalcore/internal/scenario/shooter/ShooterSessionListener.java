/*
 * Callback pair for a shooter HTTP session: onRawData passes state, progress and raw data,
 * onResult the post-processing KPI with an error flag.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;

/**
 * Progress and result of a {@link ShooterHttpSession}.
 */
public interface ShooterSessionListener {

    void onRawData(int state, int progress, MScoreRawData rawData);

    void onResult(@NonNull ShooterPostProcessingKpi kpi, boolean hasError);
}
