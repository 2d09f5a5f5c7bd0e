/*
 * Starts one asynchronous upload of the log files in a directory to a trace endpoint and turns the
 * uploader's outcome into LogFileEvent calls. sendLogs first refuses to start while the executor
 * still has work or when no directory is set, reporting onError at once. Otherwise it wraps the
 * callback in a LogSendListener, builds the uploader runnable from the debug package and submits
 * it to the executor. The returned Future lets the caller cancel the upload; null means nothing
 * was started.
 */
package com.v3d.equalcore.internal.debug.upload;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.debug.LogFileEvent;
import com.v3d.equalcore.internal.debug.LogSendListener;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;

import java.io.File;
import java.util.concurrent.Future;

public class LogSender {

    private static final String TAG = "V3D-EQ-LOG";

    @NonNull
    private final TaskExecutor taskExecutor;

    //-----------------------------------------------------------------------------------------------------------------

    private final @Nullable TraceEndPoint traceEndpoint;

    //-----------------------------------------------------------------------------------------------------------------

    //Where to get the logs files
    private final @Nullable File logDirectory;

    //-----------------------------------------------------------------------------------------------------------------

    //Looper on which will callback run
    @NonNull
    private final Looper looper;

    /**
     * Log Sender constructor
     *
     * @param executor       Executor used to send the logs
     * @param traceEndpoint  Trace EndPoint used to send the logs
     * @param logDirectory   File used to store logs
     */
    public LogSender(@NonNull TaskExecutor executor,
                     @Nullable TraceEndPoint traceEndpoint,
                     @Nullable File logDirectory,
                     @NonNull Looper looper) {
        taskExecutor = executor;
        this.traceEndpoint = traceEndpoint;
        this.logDirectory = logDirectory;
        this.looper = looper;
    }

    /**
     * Send the log in the log directory
     *
     * @param callback The callback to notify once the logs are sent
     */
    @Nullable
    public Future<?> sendLogs(@Nullable final LogFileEvent callback) {
        EQLog.v(TAG, "runTask() :: send logs");

        // Refuses only when a task is active and submitted tasks outnumber completed ones. For
        // example, 1 active, 3 submitted and 2 completed leaves 1 outstanding, which fails with
        // code 6002. That error is delivered synchronously, before any Future exists.
        if (taskExecutor.getActiveCount() > 0 && (taskExecutor.getTaskCount() - taskExecutor.getCompletedTaskCount()) > 0) {
            if (callback != null) callback.onError(new EQTechnicalException(6002, "An update already running"));
            return null;
        }

        File dirToUse = this.logDirectory;
        // A null directory is reported as error 10002 only when a callback exists. The log line is
        // inside that branch too, so with no callback it returns null without a trace.
        if (dirToUse == null) {
            if (callback != null) {
                EQLog.i(TAG, "can't send the logs (Failed to get External Files Dir)");
                callback.onError(new EQTechnicalException(10002, "Failed to get External Files Dir"));
            }
            return null;
        }

        if (traceEndpoint != null) {

            //Create a log sender runnable
            com.v3d.equalcore.internal.debug.LogSender logUploader = new com.v3d.equalcore.internal.debug.LogSender(new LogSendListener() {

                @Override
                public void onLogSent(long trafficSize) {
                    EQLog.d(TAG, "receiveLogSent(" + trafficSize + ")");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onLogError(EQTechnicalException technicalException) {
                    EQLog.d(TAG, "receiveLogError(" + technicalException + ")");
                    if (callback != null) {
                        callback.onError(technicalException);
                    }
                }

                @Override
                public void onLogCancelled() {
                    EQLog.d(TAG, "receiveLogCancelled()");
                    if (callback != null) {
                        callback.onCancelled(new EQFunctionalException(6000, "Process has been cancelled"));
                    }
                }
            }, traceEndpoint, dirToUse, looper);

            //Start the log sender
            return taskExecutor.submitTask(logUploader, (e) -> notifyFailure(callback, e));

        } else {
            // No callback is called on this path, so a caller waiting on the callback is never
            // told the upload did not start.
            EQLog.d(TAG, "TraceEndpoint is null can't be send logs");
        }

        //If we reach that we did not start the process
        return null;
    }

    //---------------------------------------------------------------------------------------------
    // INNERS
    //---------------------------------------------------------------------------------------------
    private static void notifyFailure(LogFileEvent listener, Exception e) {
        // Tolerates a null listener because sendLogs accepts a null callback.
        if (listener != null) {
            listener.onError(new EQTechnicalException(-1, e));
        }
    }
}
