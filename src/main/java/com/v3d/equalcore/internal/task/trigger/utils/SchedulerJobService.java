/*
 * Runs the due job through the task manager of every registered kernel, using the job id as the
 * trigger id, and reports completion through jobFinished from each run's result listener. What it
 * returns tells the system whether work is still pending, which depends on whether any task
 * manager was found.
 */
package com.v3d.equalcore.internal.task.trigger.utils;

import android.app.job.JobParameters;

import com.v3d.equalcore.internal.SafeJobService;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.taskmanager.TaskRunner;

/**
 * Started by the job scheduler when a task manager's job is due: the job id is the trigger id of
 * the criteria, and the kernels' task managers run the tasks due for it.
 */
public class SchedulerJobService extends SafeJobService {

    @Override
    public boolean onStartJobProtected(final JobParameters jobParameters) {
        boolean started = false;
        for (KernelMode mode : KernelMode.values()) {
            Kernel kernel = KernelRegistry.getInstance().getKernel(mode);
            TaskManager taskManager = kernel != null ? kernel.getCubeManager() : null;
            if (taskManager != null) {
                started = true;
                // The run is asynchronous, so jobFinished is called later from this listener and
                // not before onStartJobProtected returns.
                taskManager.runAsync(jobParameters.getJobId(), new TaskRunner.ResultListener() {
                    @Override
                    public void onSuccess(boolean eventuallySucceed) {
                        jobFinished(jobParameters, false);
                    }

                    @Override
                    public void onFailure(boolean eventuallySucceed) {
                        // Asks for a reschedule only when the run failed and did not eventually
                        // succeed; onSuccess never asks for one.
                        jobFinished(jobParameters, !eventuallySucceed);
                    }
                });
            }
        }
        // True keeps the job open until jobFinished is called. False, when no kernel has a task
        // manager, ends the job at once.
        return started;
    }

    @Override
    public boolean onStopJobProtected(JobParameters jobParameters) {
        // Returning false tells the system not to reschedule a job that it stops.
        return false;
    }
}
