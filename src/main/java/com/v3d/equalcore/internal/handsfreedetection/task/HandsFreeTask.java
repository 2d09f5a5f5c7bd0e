/*
 * Runs the hands-free detection obtained from HandsFreeApi and hands itself back to the
 * TaskScheduler when that detection reports completion, so each run leads to the next submission.
 * With no HandsFreeApi it logs a warning and resubmits at once. stop cancels the most recent
 * AsyncTask2, if one was started.
 */
package com.v3d.equalcore.internal.handsfreedetection.task;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.HandsFreeApi;
import com.v3d.equalcore.internal.handsfreedetection.HandsFreeDetection;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;

/**
 * Task that runs the hands free detection and submits itself back to the scheduler once done
 */
public class HandsFreeTask implements Task2 {

    @Nullable
    private final HandsFreeApi handsFreeApi;

    @Nullable
    private AsyncTask2 asyncTask;

    public HandsFreeTask(@Nullable HandsFreeApi handsFreeApi) {
        this.handsFreeApi = handsFreeApi;
    }

    @Override
    public void executeTask(final TaskScheduler scheduler) {
        if (handsFreeApi != null) {
            asyncTask = handsFreeApi.getHandsFreeDetection(new HandsFreeDetection() {
                @Override
                public void onCompleted() {
                    // Resubmits only from the completion callback, so the next run is scheduled
                    // after this detection finishes.
                    scheduler.submit(HandsFreeTask.this);
                }
            });
            asyncTask.run();
        } else {
            EQLog.w("V3D-HANDSFREE", "Can't start task");
            // Resubmits immediately, so the task keeps returning to the scheduler even though
            // nothing can run.
            scheduler.submit(this);
        }
    }

    @Override
    public void stop() {
        // asyncTask stays null when executeTask never ran or had no HandsFreeApi, so stop then has
        // nothing to cancel.
        if(asyncTask != null){
            asyncTask.cancel();
        }
    }
}
