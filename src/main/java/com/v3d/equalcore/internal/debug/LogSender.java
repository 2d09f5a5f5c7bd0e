/*
 * Packs rolled log files into zip batches and uploads them to the trace web service as a
 * background task. run names the worker thread and calls sendLogs, which makes an outbox folder
 * under the log directory, zips the unsent rolled files into it in groups of up to five, then
 * sends every file in the outbox. A zip is deleted only after the server accepts it, so rejected
 * ones stay in the outbox for the next run. The outcome, a number or an EQTechnicalException, is
 * posted to a DebugHandler that calls the LogSendListener on the given looper.
 */
package com.v3d.equalcore.internal.debug;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.logger.loggers.FileLogger;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.TraceEndPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class LogSender extends AsyncTask2 {

    private static final String LOG_TAG = "V3D-EQ-LOG";
    private static final String OUTBOX_FOLDER = "outbox";
    private static final String BATCH_FILE_EXTENSION = "zip";
    /**
     * Counts files per zip, not bytes: 12 rolled files give zips of 5, 5 and 2.
     */
    private static final int BATCH_FILE_MAX_SIZE = 5;
    @NonNull
    private final File logDir;
    @NonNull
    private final DebugHandler handler;
    /**
     * When null, sendFile throws for every file, so sendFolder ends with error 5000 unless the
     * outbox is empty.
     */
    @Nullable
    private final TraceEndPoint traceEndPoint;

    public LogSender(@NonNull LogSendListener responseListener,
              @Nullable TraceEndPoint traceEndPoint,
              @NonNull File logFileDir,
              @NonNull Looper handlerLooper) {
        // Save handler
        this.handler = new DebugHandler(responseListener, handlerLooper);
        this.traceEndPoint = traceEndPoint;
        this.logDir = logFileDir;
    }

    /**
     * Leaves out directories and finished .zip batches so an existing batch is never zipped again.
     */
    private static boolean isUnsentLogFile(final File pathname) {
        return pathname.isFile() && !pathname.getName().endsWith("." + BATCH_FILE_EXTENSION);
    }

    void sendLogs(@NonNull DebugHandler handler, @NonNull File logFileDir) {
        File outboxFolder = new File(logFileDir, OUTBOX_FOLDER);

        if (!ensureDirectory(outboxFolder)) {
            handler.postError(new EQTechnicalException(6001, "Failed to create outbox folder"));
            return; // cant create outbox directory, send error
        }

        // A zip failure is swallowed so the outbox, including zips left by earlier runs, is still
        // sent.
        try {
            File rolledLogsFolder = FileLogger.getRolledLogFolder(logFileDir);
            zipLogsFiles(rolledLogsFolder, outboxFolder);
        } catch (EQTechnicalException e) {
            // ignored, the outbox is sent anyway
        }

        try {
            // An empty outbox returns 0 without throwing, so 0 is then posted as a success.
            long lastSendTime = sendFolder(outboxFolder);
            handler.postTimestamp(lastSendTime);
        } catch (EQTechnicalException e) {
            EQLog.d(LOG_TAG, e.getMessage());
            handler.postError(e);
        }
    }

    /**
     * Iterate over compressed files and send them
     *
     * @param logFolder -> directory containing compressed log files
     * @throws EQTechnicalException -> if no file could be sent
     */
    long sendFolder(@NonNull File logFolder) throws EQTechnicalException {

        File[] zipFiles = logFolder.listFiles();
        if (zipFiles == null || zipFiles.length == 0) {
            EQLog.v(LOG_TAG, "Can't be send logs, files is null or empty");
            return 0;
        }

        // Holds the value of the latest sendFile call that returned, which is a file length in
        // bytes; an IOException keeps the previous value, and cancelled iterations leave it
        // untouched.
        long lastSendTimeStamp = 0;
        for (File zipFile : zipFiles) {

            try {
                if (!isCancelled()) {
                    // send batch file
                    lastSendTimeStamp = sendFile(zipFile);
                }

            } catch (IOException e) {
                EQLog.d(LOG_TAG, "Failed to send file " + zipFile + "(" + e + ")");
            }
        }

        // Reached with 0 when every file threw, was rejected as the last one, or was skipped by
        // cancellation.
        if (lastSendTimeStamp == 0) {
            throw new EQTechnicalException(5000, "Failed to send log files");
        }

        return lastSendTimeStamp;

    }

    @Override
    public void run() {

        Thread.currentThread().setName("ASYNCTASK_LogLoader_" + System.currentTimeMillis());
        sendLogs(handler, logDir);
    }

    long sendFile(File zipFile) throws IOException {

        EQLog.i(LOG_TAG, "Send the file " + zipFile);

        //Build request
        final TraceEndPoint.TraceRequest trRequest = new TraceEndPoint.TraceRequest();
        trRequest.setPackageName("com.v3d.equalcore");
        trRequest.setVersion("9.7.1.10");
        trRequest.setFile(zipFile);

        // Get server response
        if (traceEndPoint == null) {
            throw new IOException("TraceEndPoint is null");

        }

        WebServiceResponse response = traceEndPoint.send(trRequest);

        long sentFileSize = 0;

        // Accepted only when the response is not an error and its body starts with "OK"; otherwise
        // 0 is returned and the zip stays for a later attempt.
        if (!response.isError() && response.readBody().startsWith("OK")) {

            sentFileSize = zipFile.length();
            // A failed delete is only logged, so that zip remains in the outbox and is sent again
            // on the next run.
            if (!zipFile.delete()) {
                EQLog.i(LOG_TAG, "Can't delete " + zipFile);
            }
        }

        return sentFileSize;
    }

    boolean ensureDirectory(@NonNull File folder) {
        // mkdir creates only the last level, so a missing log directory makes this fail and
        // sendLogs posts error 6001.
        return folder.exists() || folder.mkdir();
    }

    long zipLogsFiles(@NonNull File logsFolder, @NonNull File outboxFolder) throws EQTechnicalException {

        EQLog.d(LOG_TAG, "zipLogsFiles");
        return zipFolderBatches(logsFolder, outboxFolder);

    }

    /**
     * Trace with 7 files: the batch is zipped at index 4 (size 5) and at index 6 (the last file,
     * size 2). After cancellation files are still added to the list but nothing more is zipped.
     */
    private long zipFolderBatches(@NonNull File folder, @NonNull File outboxFolder) throws EQTechnicalException {

        // Create list of batch of files
        final ArrayList<File> batchFilesList = new ArrayList<>();
        long zippedBytes = 0;
        File[] files = listLogFiles(folder);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                batchFilesList.add(files[i]);

                // Nothing more is zipped once the task is cancelled
                if (isCancelled()) {
                    continue;
                }

                if (batchFilesList.size() >= BATCH_FILE_MAX_SIZE || i == files.length - 1) {
                    zippedBytes += zipFiles(batchFilesList, outboxFolder);
                    batchFilesList.clear();
                }
            }
        }

        return zippedBytes;
    }

    long zipFiles(@NonNull ArrayList<File> files, @NonNull File outboxFolder) throws EQTechnicalException {

        //Zip on the phone
        EQLog.v(LOG_TAG, "Compress " + files.size() + " file(s) in " + outboxFolder);

        // An empty list returns 0 without creating an archive.
        if (files.size() <= 0) {
            return 0;
        }
        File filetoSend;
        // Retries with a fresh millisecond name until no file of that name exists, so two batches
        // made in the same millisecond do not overwrite each other.
        do {
            filetoSend = new File(outboxFolder, System.currentTimeMillis() + "-logs." + BATCH_FILE_EXTENSION);
        } while (filetoSend.exists());

        try {
            FileUtils.zipFiles(files, filetoSend);

        } catch (Exception e) {
            EQLog.d(LOG_TAG, e.getMessage());
            // The source files are kept, and the exception ends zipFolderBatches, so later batches
            // are not zipped in this run.
            throw new EQTechnicalException(6001, "Error during the zip process", e);
        }

        // Sources are deleted only after a successful zip, so a failure never loses log data.
        deleteFiles(files);
        EQLog.i(LOG_TAG, "All logs are zipped");

        return filetoSend.length();
    }

    private void deleteFiles(@NonNull ArrayList<File> files) {
        // Remove old log files.
        for (File logFile : files) {
            if (!logFile.delete()) {
                EQLog.w(LOG_TAG, "Can't delete file " + logFile);
            }
        }
    }

    @Nullable
    private File[] listLogFiles(final @NonNull File folder) {
        final File[] items = folder.listFiles();

        // Returns null for an empty or unreadable folder; otherwise lists again, this time through
        // the unsent-file filter.
        if (items == null || items.length <= 0) {
            return null;
        }

        return folder.listFiles(LogSender::isUnsentLogFile);
    }
}
