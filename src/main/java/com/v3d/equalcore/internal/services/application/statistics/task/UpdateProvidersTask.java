/*
 * Scheduled task that runs the UPDATE_PROVIDERS action through the inherited action executor. On
 * completion it cancels itself in the scheduler, and on failure it submits itself again, so the
 * update repeats until one run succeeds. stop cancels the future of the latest run.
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

public class UpdateProvidersTask extends StatisticsTask {

    @Nullable
    private Future<?> pendingTask;

    public UpdateProvidersTask(@NonNull Context context,
                               @NonNull TaskExecutor taskExecutor,
                               @NonNull CallConfig config,
                               @NonNull KpiProviderService providers,
                               @NonNull KpiAnonymousFilter filter,
                               @NonNull SdkCubeDatabase taskScheduler) {
        // The base constructor registers this task with the cube database, so that onCubesReady
        // can load the statistics table.
        super(context, taskExecutor, config, providers, taskScheduler, filter);
    }

    @Override
    public void executeTask(final TaskScheduler scheduler) {

        EQLog.v("V3D-APP-STATS", "Executing Task : UPDATE_PROVIDERS");
        // The stored future is overwritten on every execution.
        pendingTask =  actionExecutor.execute(ApplicationStatisticsActionExecutor.Action.UPDATE_PROVIDERS, new ActionCallback() {

            @Override
            public void onCompleted() {
                scheduler.cancel(UpdateProvidersTask.this);
            }

            @Override
            public void onFailed() {
                // Failure resubmits this same instance, with no retry limit set here.
                scheduler.submit(UpdateProvidersTask.this);
            }
        });
    }

    @Override
    public void stop() {
        if(pendingTask != null) {
            // Passing true to cancel may interrupt the action mid-run. If the task was never
            // executed, the future is null and stop does nothing.
            pendingTask.cancel(true);
        }
    }
}
