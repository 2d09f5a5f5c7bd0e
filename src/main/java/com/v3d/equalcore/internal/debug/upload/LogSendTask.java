/*
 * Runs log uploads as a task that schedules itself again. executeTask hands the work to a
 * LogSender. However the upload ends (success, error or cancellation), it submits the same task
 * back to the scheduler so it runs again. The Future of the current upload is kept so stop can
 * cancel it.
 */
package com.v3d.equalcore.internal.debug.upload;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.debug.LogFileEvent;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;

import java.io.File;
import java.util.concurrent.Future;

public class LogSendTask implements Task2 {

    private final static String TAG = "V3D-EQ-LOG";

    @NonNull
    private final LogSender logSender;

    @Nullable
    private Future<?> runningTask;

    //---------------------------------------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------------------------------------
    public LogSendTask(@NonNull TaskExecutor executor,
                       @NonNull TraceEndPoint traceEndpoint,
                       @Nullable File logDirectory,
                       @NonNull Looper looper) {

        logSender = new LogSender(executor,
                traceEndpoint,
                logDirectory,
                looper);
    }


    @Override
    public void executeTask(@NonNull final TaskScheduler scheduler) {
        EQLog.v(TAG, "executeTask()");
        // When sendLogs returns without starting because the trace endpoint is null, no callback
        // fires, so the task is not resubmitted and stops repeating. A busy executor or a missing
        // directory calls onError at once, inside this call, and does resubmit.
        runningTask = logSender.sendLogs(new LogFileEvent() {
            @Override
            public void onSuccess() {
                scheduler.submit(LogSendTask.this);
            }

            @Override
            public void onError(EQTechnicalException technicalException) {
                scheduler.submit(LogSendTask.this);
            }

            @Override
            public void onCancelled(EQFunctionalException functionalException) {
                scheduler.submit(LogSendTask.this);
            }
        });
    }

    @Override
    public void stop() {
        if(runningTask != null){
            // Passes true so that an upload thread already running is interrupted, not just
            // prevented from starting.
            runningTask.cancel(true);
        }
    }
}
