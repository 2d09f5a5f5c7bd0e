/*
 * Base for scheduled jobs that need the safe mode manager set up first: each job start builds a
 * default configuration, initializes safe mode with it, then hands control to the subclass.
 */
package com.v3d.equalcore.internal;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;

/**
 * Job service that initializes the safe mode before running a job
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class SafeJobService extends JobService {
    /**
     * Final so subclasses cannot skip the initialization; the subclass result is returned
     * unchanged to the job scheduler.
     */
    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        // Initialize safe mode manager
        DefaultConfig config = new DefaultConfig(getApplicationContext());
        SafeModeManager.init(getApplicationContext(), config);

        return onStartJobProtected(jobParameters);
    }
    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        return onStopJobProtected(jobParameters);
    }
    public abstract boolean onStartJobProtected(JobParameters jobParameters);
    public abstract boolean onStopJobProtected(JobParameters jobParameters);
}
