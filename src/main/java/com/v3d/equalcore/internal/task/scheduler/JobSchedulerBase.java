/*
 * Shared JobScheduler logic for the two job triggers. isApplicable limits them to API 26 and
 * later. createJobBuilder turns a criterion into a JobInfo.Builder, which each subclass finishes
 * with its network requirement. isScheduled and cleanUp scan the system's pending jobs and match
 * them to this trigger through getBaseId of the job id, so a job with the base id or its odd
 * sibling counts as this trigger's.
 */
package com.v3d.equalcore.internal.task.scheduler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.trigger.utils.SchedulerJobService;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

@TargetApi(21)
public abstract class JobSchedulerBase extends BaseTrigger {

    JobSchedulerBase(@NonNull Context context, @NonNull PermissionChecker permissionChecker) {
        super(context, permissionChecker);
    }

    @Override
    public boolean isApplicable(ScheduleCriteria criteria) {
        // These triggers are created from API 21 (see isJobSchedulerSupported) but only accept
        // criteria from API 26. Below that, TaskManager falls through to the alarm triggers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public boolean isScheduled() {
        // With no JobScheduler service there is nothing to inspect, so the BaseTrigger answer of
        // false is used, and commitMissingJobs will schedule again.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(jobScheduler != null) {
            List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobList) {
                // For example, a pending job with id 3011 counts for the trigger with id 3010,
                // since getBaseId(3011) = 3010.
                if(BaseTrigger.getBaseId(jobInfo.getId()) == getId()){
                    return true;
                }
            }
        } else {
            return super.isScheduled();
        }
        return  false;
    }

    /**
     * Initialize jobInfo.Builder with ScheduleCriteria
     * @param criteria the criteria to schedule
     * @return the builder
     */
    @SuppressLint("MissingPermission")
    @NonNull
    JobInfo.Builder createJobBuilder(@NonNull ScheduleCriteria criteria) {
        // The job id is the criterion's trigger id. TaskManager.schedule fills it with the
        // trigger's id when it is 0 and otherwise keeps the caller's value, which may be the odd
        // sibling. Scheduling again with the same id replaces the pending job that has that id.
        JobInfo.Builder builder = new JobInfo.Builder(criteria.getTriggerId(), new ComponentName(context.getPackageName(), SchedulerJobService.class.getName()));
        // Delay measured from now, e.g. a start 60000 ms ahead gives 60000; a start already passed gives 0.
        builder.setMinimumLatency(Math.max(0L, criteria.getStartTimestamp() - System.currentTimeMillis()));
        // On failure, retries start from the platform default delay and grow linearly.
        builder.setBackoffCriteria(JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_LINEAR);
        // JobScheduler rejects a persisted job from an app that doesn't hold this permission, so
        // the flag is set only when the permission is present.
        if(settings.hasPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
            // Persist job even after reboot
            builder.setPersisted(true);
        }
        return builder;
    }


    /**
     * Check pending jobs and clean up jobscheduler service
     */
    @Override
    public void cleanUp(){
        EQLog.v(TAG, "cleanUp");
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(jobScheduler != null) {
            List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
            // Cancels every pending job of this pair, base and odd sibling alike. Jobs of the
            // other job trigger have a different base id and are left alone.
            for (JobInfo jobInfo : jobList) {
                final int id = jobInfo.getId();
                if(BaseTrigger.getBaseId(id) == getId()){
                    EQLog.v(TAG, "job " + id + " is cancel");
                    jobScheduler.cancel(id);
                }
            }
        }
    }

    public static boolean isJobSchedulerSupported() {
        // Gate for creating the triggers in BaseTrigger.create; accepting criteria needs API 26
        // (see isApplicable).
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
