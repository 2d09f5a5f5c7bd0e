/*
 * Receives the outcome of post processing: the list of results on success, the tracker whose
 * attempts ran out, or the tracker, configuration and processor each time a step completes.
 */
package com.v3d.equalcore.internal.kpi.postprocessing;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Told by the post processors how the post processing of the KPIs went.
 */
public interface KpiPostProcessorCallback {

    void onPostProcessSucceeded(@NonNull List<KpiPostProcessorResult> listOfKpisPostProcessed);

    void onPostProcessMaxAttemptsExceeded(@NonNull KpiPostProcessingTrackerFile kpiPostProcessorTracker);

    void onPostProcessStepCompleted(@NonNull KpiPostProcessingTrackerFile kpiPostProcessorTracker, @NonNull KpiPostProcessorConfiguration kpiPostProcessorConfiguration, @NonNull KpiPostProcessor kpiPostProcessor);
}
