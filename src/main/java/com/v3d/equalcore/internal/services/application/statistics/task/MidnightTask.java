/*
 * Scheduled task that, like GenerateKpisTask, runs the UPDATE_ALARM_GENERATE_KPI action and
 * differs only in its log label. A completed run cancels the task in the scheduler, and a failed
 * one resubmits it for another attempt. The future is held so that stop can abort a running
 * action.
 */
package com.v3d.equalcore.internal.services.application.statistics.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.services.application.statistics.ActionCallback;
import com.v3d.equalcore.internal.services.application.statistics.ApplicationStatisticsActionExecutor;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.concurrent.Future;

public class MidnightTask extends StatisticsTask {

    @Nullable
    private Future<?> pendingTask;

    public MidnightTask(@NonNull Context context,
                        @NonNull TaskExecutor taskExecutor,
                        @NonNull CallConfig config,
                        @NonNull KpiProviderService providers,
                        @NonNull KpiAnonymousFilter filter,
                        @NonNull SdkCubeDatabase taskScheduler) {
        // Base construction registers this task with the cube database and builds its own executor
        // and KPI generator.
        super(context, taskExecutor, config, providers, taskScheduler, filter);
    }

    @Override
    public void executeTask(final TaskScheduler scheduler) {

        EQLog.v("V3D-APP-STATS", "Executing Task : MIDNIGHT_TASK");
        // The future replaces any earlier one, so stop cancels only this latest run.
        pendingTask = actionExecutor.execute(ApplicationStatisticsActionExecutor.Action.UPDATE_ALARM_GENERATE_KPI, new ActionCallback() {

            @Override
            public void onCompleted() {
                scheduler.cancel(MidnightTask.this);
            }

            @Override
            public void onFailed() {
                // Failure puts the same instance back on the scheduler, which repeats the run
                // until onCompleted is reached.
                scheduler.submit(MidnightTask.this);
            }
        });
    }

    @Override
    public void stop() {
        if(pendingTask != null) {
            // Cancellation may interrupt the action if it is already running.
            pendingTask.cancel(true);
        }
    }
}
