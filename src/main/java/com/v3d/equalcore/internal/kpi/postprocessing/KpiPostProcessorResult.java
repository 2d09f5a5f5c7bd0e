/*
 * Holds one successful post processing outcome: the tracker file, the processor and the
 * configuration it ran. Instances are the elements of the list given to
 * KpiPostProcessorCallback.onPostProcessSucceeded. The fields are set once, in the constructor.
 */
package com.v3d.equalcore.internal.kpi.postprocessing;

import androidx.annotation.NonNull;

/**
 * What a post processor hands back: the tracker it worked on, itself and the configuration it ran.
 */
public class KpiPostProcessorResult {

    @NonNull
    private final KpiPostProcessingTrackerFile mKpiPostProcessingTrackerFile;
    @NonNull
    private final KpiPostProcessor mKpiPostProcessor;
    @NonNull
    private final KpiPostProcessorConfiguration mKpiPostProcessorConfiguration;

    /**
     * The three references are stored as given, not copied. The non-null annotations are not
     * checked here.
     */
    public KpiPostProcessorResult(@NonNull KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile, @NonNull KpiPostProcessor kpiPostProcessor,
                                  @NonNull KpiPostProcessorConfiguration kpiPostProcessorConfiguration) {
        mKpiPostProcessingTrackerFile = kpiPostProcessingTrackerFile;
        mKpiPostProcessor = kpiPostProcessor;
        mKpiPostProcessorConfiguration = kpiPostProcessorConfiguration;
    }

    @NonNull
    public KpiPostProcessingTrackerFile getKpiPostProcessingTrackerFile() {
        return mKpiPostProcessingTrackerFile;
    }

    @NonNull
    public KpiPostProcessorConfiguration getKpiPostProcessorConfiguration() {
        return mKpiPostProcessorConfiguration;
    }

    @Override
    public String toString() {
        return "KpiPostProcessorResult{" + mKpiPostProcessingTrackerFile + ", " + mKpiPostProcessorConfiguration + "}";
    }
}
