/*
 * Runs KPI post-processing as a task that schedules itself again. Each execution passes every
 * tracker file returned by the file utils to the engine in turn, then submits itself once more to
 * the scheduler that invoked it. stop() interrupts the engine.
 */
package com.v3d.equalcore.internal.kpi.postprocessing.task;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingFileUtils;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;

/**
 * Task that launch the processing of KPIs
 *
 */
public class KpiPostProcessingTask implements Task2 {

    /**
     * Processing engine
     */
    @NonNull
    private final KpiPostProcessorEngine mKpiPostProcessorEngine;

    /**
     * File utils
     */
    @NonNull
    private final KpiPostProcessingFileUtils mKpiPostProcessingFileUtils;

    public KpiPostProcessingTask(@NonNull KpiPostProcessingFileUtils kpiPostProcessingFileUtils, @NonNull KpiPostProcessorEngine kpiPostProcessorEngine) {
        mKpiPostProcessingFileUtils = kpiPostProcessingFileUtils;
        mKpiPostProcessorEngine = kpiPostProcessorEngine;
    }

    @Override
    public void executeTask(TaskScheduler taskScheduler) {

        // Files are handed to the engine one at a time, in the order the file utils return them;
        // each run call returns before the next file is passed.
        for (KpiPostProcessingTrackerFile kpiPostProcessingTracker : mKpiPostProcessingFileUtils.getPostProcessingTrackerFile()) {
            mKpiPostProcessorEngine.run(kpiPostProcessingTracker);
        }

        // Resubmitting this same instance is what makes the task recur; without this call it does
        // not queue itself again.
        taskScheduler.submit(this);
    }

    @Override
    public void stop() {
        mKpiPostProcessorEngine.interrupt();
    }
}
