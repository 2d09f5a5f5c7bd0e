/*
 * Job that retries the DQA id request once a network is available, scheduled by EQualOneApiClient
 * when auto-retry is on. onStartJob connects a new client, and onConnected retries only at status
 * 2, otherwise ending the job. Every path ends in jobFinished, which asks for a reschedule only on
 * error.
 */
package com.v3d.equalcore.external.bootstrap;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQDqaIdListener;
import com.v3d.equalcore.external.exception.EQError;

/**
 * Retry DQAid request
 */
@TargetApi(21)
public class EQRetryJobService extends JobService implements EQConnectionCallbacks {

    @Nullable
    private EQualOneApiClient mCoreClient;
    /**
     * Kept from onStartJob so the asynchronous callbacks can end this job.
     */
    @Nullable
    private JobParameters mJobParameters;

    /**
     * Run DQAId call
     */
    private void retryDqaIdProcess() {
        // status 2: waiting for the DQA id request
        if (mCoreClient != null && mCoreClient.getStatus() == 2) {
            // Auto-retry is false here, because on failure the job asks JobScheduler to reschedule
            // itself instead.
            mCoreClient.retryDqaIdRequest(new EQDqaIdListener() {
                @Override
                public void onDqaIdAccepted() {
                    jobFinished(mJobParameters, false);
                }

                @Override
                public void onError(EQError pErrorCode) {
                    jobFinished(mJobParameters, true);
                }

                @Override
                public void onCouponSuccess() {
                    // We do nothing.
                }

                @Override
                public void onCouponFailed(EQError pError) {
                    // We do nothing.
                }

            }, false);
        } else {
            jobFinished(mJobParameters, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParameters = params;
        mCoreClient = new EQualOneApiClient.Builder(getApplicationContext()).addCallback(this).build();
        mCoreClient.connect();
        // Returning true keeps the job running until a callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks for the job to be rescheduled if the system stops it early.
        return true;
    }

    @Override
    public void onConnected() {
        if (mCoreClient != null && mCoreClient.getStatus() == 2) {
            retryDqaIdProcess();
        } else {
            jobFinished(mJobParameters, false);
        }
    }

    @Override
    public void onDisconnected(int pCode) {
        // A lost connection ends the job without rescheduling.
        jobFinished(mJobParameters, false);
    }
}
