/*
 * Job trigger for criteria that need neither an exact time nor a network. It finishes the shared
 * job with NETWORK_TYPE_NONE, so no connectivity constraint is added and only the start delay
 * holds the job back. It returns true only when JobScheduler reports RESULT_SUCCESS. A missing
 * service or a failure result gives false, and TaskManager.commitCriteria passes that on.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

@TargetApi(21)
public class OfflineJobScheduler extends JobSchedulerBase {

    public OfflineJobScheduler(@NonNull Context context, @NonNull PermissionChecker settings) {
        super(context, settings);
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // This complements the network trigger: on API 26 and later, every non-exact criterion
        // matches exactly one of the two, depending on isNetworkRequired.
        return super.isApplicable(criteria) && !criteria.isExactTimeRequired() && !criteria.isNetworkRequired();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean schedule(ScheduleCriteria criteria) {
        EQLog.d(TAG, "Job Scheduler requested " + "(" + criteria + ")");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(jobScheduler != null) {
            // NETWORK_TYPE_NONE means the job may run with or without a connection.
            final JobInfo jobInfo = createJobBuilder(criteria).setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).build();
            EQLog.d(TAG, "Commit job eligible for execution in : " + jobInfo.getMinLatencyMillis());
            int result = jobScheduler.schedule(jobInfo);
            if (result == JobScheduler.RESULT_SUCCESS) {
                EQLog.d(TAG, "Scheduling successful");
                return true;
            }
        }
        EQLog.d(TAG, "Error scheduling");
        return false;
    }

    @Override
    public int getId() {
        // 3000 is the even base id, so pending jobs with ids 3000 and 3001 both count as this
        // trigger's.
        return JOB_SCHEDULER_OFFLINE_ID;
    }
}
