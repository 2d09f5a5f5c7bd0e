/*
 * Scheduled task that runs the UPDATE_ALARM_GENERATE_KPI action through the inherited action
 * executor. Success removes the task from the scheduler, while failure submits it again, so it
 * keeps retrying until a run completes. The returned future is kept so that stop can cancel a run
 * still in progress.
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

public class GenerateKpisTask extends StatisticsTask {

    @Nullable
    private Future<?> pendingTask;

    public GenerateKpisTask(@NonNull Context context,
                            @NonNull TaskExecutor taskExecutor,
                            @NonNull CallConfig config,
                            @NonNull KpiProviderService providers,
                            @NonNull KpiAnonymousFilter filter,
                            @NonNull SdkCubeDatabase taskScheduler) {
        // The cube database is handed to the base class, which registers this task as its
        // listener.
        super(context, taskExecutor, config, providers, taskScheduler, filter);
    }

    @Override
    public void executeTask(final TaskScheduler scheduler) {

        EQLog.v("V3D-APP-STATS", "Executing Task : GENERATE_KPIS");
        // Each run overwrites the stored future, so stop only reaches the latest run.
        pendingTask = actionExecutor.execute(ApplicationStatisticsActionExecutor.Action.UPDATE_ALARM_GENERATE_KPI, new ActionCallback() {

            @Override
            public void onCompleted() {
                scheduler.cancel(GenerateKpisTask.this);
            }

            @Override
            public void onFailed() {
                // Resubmitting the same instance retries with no limit or delay set here.
                scheduler.submit(GenerateKpisTask.this);
            }
        });
    }

    @Override
    public void stop() {
        if(pendingTask != null) {
            // Passing true lets cancel interrupt the worker thread if the action is already
            // running.
            pendingTask.cancel(true);
        }
    }
}
