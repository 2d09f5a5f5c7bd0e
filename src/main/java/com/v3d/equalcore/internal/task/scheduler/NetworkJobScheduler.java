/*
 * Job trigger for criteria that need a network but not an exact time. It finishes the shared job
 * with NETWORK_TYPE_ANY, so the system runs the job only while some network is connected, and
 * hands it to JobScheduler. It returns true only when the system reports RESULT_SUCCESS. A missing
 * service or a failure result gives false, which TaskManager.commitCriteria passes back to its
 * caller.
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
public class NetworkJobScheduler extends JobSchedulerBase {

    public NetworkJobScheduler(Context context, @NonNull PermissionChecker settings) {
        super(context, settings);
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // This is the first trigger TaskManager tries, so on API 26 and later every non-exact
        // criterion that needs a network ends up here.
        return super.isApplicable(criteria) && !criteria.isExactTimeRequired() && criteria.isNetworkRequired();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean schedule(ScheduleCriteria criteria) {
        EQLog.d(TAG, "Job Scheduler requested " + "(" + criteria + ")");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(jobScheduler != null) {
            // The minimum latency from createJobBuilder still applies, so the job waits for both
            // the start time and a connection.
            final JobInfo jobInfo = createJobBuilder(criteria).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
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
        // The fixed 3010 matches the id BaseTrigger.create switches on, and it is the base that
        // isScheduled and cleanUp compare pending jobs against.
        return JOB_SCHEDULER_NETWORK_INTERNET_ID;
    }
}
