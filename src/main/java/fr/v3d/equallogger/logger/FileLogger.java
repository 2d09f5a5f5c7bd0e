package fr.v3d.equallogger.logger;

import android.util.Log;

import androidx.annotation.NonNull;

import fr.v3d.equallogger.LoggerInfo;
import fr.v3d.equallogger.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Log the item in a local file.
 */

public class FileLogger implements Logger, LoggerInfo {

    /**
     * Max file size before rotate it (default= `5 Mb`)
     */
    private static final int MAX_FILE_SIZE = 5000000;

    /**
     * Executor used to log asynchronously
     */
    private final ExecutorService mExecutorService;

    /**
     * Local directory where to save logs
     */
    @NonNull
    private final File mFolder;

    /**
     * Current file index to use
     */
    private final AtomicInteger mCurrentIndex;

    public FileLogger(@NonNull File folder) {
        mFolder = folder;
        mExecutorService = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Log.i("EQualLogger", "Failed to write log");
            }

        });
        // One worker thread with an unbounded queue: writes run one at a time in submission order,
        // and the rejection handler only fires once the executor is shut down. The index starts at
        // 0 for each instance, so a new FileLogger appends to logs_0.log again even if later files
        // exist.
        mCurrentIndex = new AtomicInteger(0);
    }

    /* **************************************************************************************** */
    /* Inherited
    /* **************************************************************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(@NonNull final String level,
                    @NonNull final Model model) {

        // Submit the log asynchronously
        mExecutorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        // IO failures drop the line silently; the caller has
                                        // already returned.
                                        try {
                                            writeLog(format(model));
                                        } catch (IOException e) {
                                            // Nothing to do here
                                        }
                                    }
                                }
        );
    }

    /* **************************************************************************************** */
    /* Private
    /* **************************************************************************************** */

    /**
     * Format the model
     */
    private static @NonNull String format(@NonNull Model model) {

        // Line layout is timestamp;level;tag;class;"message";"frames", with frames joined by | and
        // a trailing |, e.g. 123;INFO;Net;a.B;"hi";"". The method name is not written and a null
        // message prints as null.
        StringBuilder builder = new StringBuilder();
        builder.append(model.getTimestamp());
        builder.append(";");
        builder.append(model.getLevel());
        builder.append(";");
        builder.append(model.getTag());
        builder.append(";");
        builder.append(model.getClassName());
        builder.append(";\"");
        builder.append(model.getMessage());
        builder.append("\";\"");

        if (model.getException() != null) {
            if (model.getException().getStackTrace() != null) {
                StackTraceElement[] stackTrace = model.getException().getStackTrace();

                for (StackTraceElement element : stackTrace) {
                    builder.append(element.toString());
                    builder.append('|');
                }
            }
        }

        builder.append('"');
        return builder.toString();
    }

    /**
     * Retrieve the stacktrace as String
     */
    private static String getStackTraceString(Throwable tr) {
        final int defaultBytes = 256;
        StringWriter sw = new StringWriter(defaultBytes);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Write this line if conditions are passed
     */
    private void writeLog(@NonNull String line) throws IOException {

        // Check if we can write in this directory
        if (!mFolder.canWrite()) {
            // An unwritable folder drops the line with no error.
            return;
        }

        // Current log file
        File logFile;
        // %s on the AtomicInteger prints its current value, e.g. logs_0.log.
        logFile = new File(mFolder, String.format(Locale.US, "logs_%s.log", mCurrentIndex));

        // Rotate the file if it is too large
        if (!checkFileConditions(logFile, MAX_FILE_SIZE)) {
            // Moves on once per write: at 5,000,000 bytes or more the next index is used even if
            // that file is already as large. Earlier files are kept. The size check runs before
            // writing, so a file can pass the limit by one line.
            logFile = new File(mFolder,
                    String.format(Locale.US,
                            "logs_%s.log",
                            mCurrentIndex.incrementAndGet()));
        }

        // Write log
        writeLine(logFile, line);
    }

    /**
     * Check the File conditions
     */
    private boolean checkFileConditions(File logFile, int maxSize) {
        // Check file size
        return logFile.length() < maxSize;
    }

    /**
     * Write a single line in the target log file
     */
    private static void writeLine(@NonNull File file,
                                  @NonNull String line)
            throws IOException {

        // Create it if it does not exist
        if (!file.exists()) {
            // createNewFile also returns false if the file appeared meanwhile; the line is then
            // dropped.
            if (!file.createNewFile()) {
                throw new IOException("Failed to create a new file to log data");
            }
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try {
            // Append mode; the writer uses the platform default charset.
            fos = new FileOutputStream(file, true);
            osw = new OutputStreamWriter(fos);
            // Write the string to the file
            osw.write(line + "\n");
            osw.flush();
        } finally {

            // Close streams
            if (osw != null) {
                try {
                    // Close errors are ignored so they do not replace an exception thrown by the
                    // write.
                    osw.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }
    }

}
