package app.gateway.fetch.address;

import androidx.annotation.NonNull;

import fr.v3d.equallogger.LoggerInfo;
import fr.v3d.equallogger.Model;
import fr.v3d.equallogger.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple logger to write logs to files from a background thread. When the current file
 * grows too large, logging moves on to a new numbered file.
 */
public class FileLogger2 implements Logger, LoggerInfo {

    /** Executor to dispatch writing tasks in background thread */
    @NonNull public final ExecutorService executor;

    /**
     * Compared with the level computed in log(): 1 debug/verbose, 2 info, 3 warn, 4 error/assert,
     * 5 any other string.
     */
    public final int minLevel;
    public final String filePrefix;
    /** Log file directory (eg: /sdcard/Application/logs) */
    @NonNull public final File logDir;

    /** Index of the next file to write */
    public final AtomicInteger fileIndex;

    public FileLogger2(@NonNull final File logDir, final int minLevel, final String filePrefix) {
        this.logDir = logDir;
        this.minLevel = minLevel;
        this.filePrefix = filePrefix;

        // One worker with an unbounded queue keeps lines in submission order. Tasks rejected after
        // shutdown are dropped without notice.
        executor = new ThreadPoolExecutor(1, // Single thread
                                          1,
                                          0, // No thread keeping
                                          TimeUnit.MILLISECONDS,
                                          new LinkedBlockingQueue<Runnable>(),
                                          new RejectedExecutionHandler() {
                                              public void rejectedExecution(final Runnable aRunnable,
                                                                            final ThreadPoolExecutor aExecutor) {
                                                  // Do nothing
                                              }
                                          });

        // Make sure the log directory does exists
        ensureLogDir();

        // Get current fileindex
        int initialFileIndex = countLogFiles();
        // Starts at the number of entries in logDir, counting any other files and subdirectories.
        // An empty directory starts at 0, and three existing entries make the first file prefix +
        // "logs_3.log".
        this.fileIndex = new AtomicInteger(initialFileIndex);
    }

    public static String formatRecord(@NonNull Model aModel) {

        // Format logs
        final StringBuilder toWrite = new StringBuilder();

        // Layout: epoch millis; dd/MM/yyyy HH:mm:ss date; level; tag; class name; quoted message;
        // quoted stack frames. A new SimpleDateFormat is made per call because instances are not
        // thread-safe.
        toWrite.append(aModel.getTimestamp())
               .append(";")
               .append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRENCH).format(aModel.getTimestamp()))
               .append(";")
               .append(aModel.getLevel())
               .append(";")
               .append(aModel.getTag())
               .append(";")
               .append(aModel.getClassName())
               .append(";\"")
               .append(aModel.getMessage()).append("\";\"");

        // Stacktraces writing
        if (aModel.getException() != null && aModel.getException().getStackTrace() != null) {

            // Getting stack trace
            final StackTraceElement[] elementsArray = aModel.getException().getStackTrace();
            // Each frame is followed by '|', including the last. With no exception the field is an
            // empty "".
            for (final StackTraceElement element : elementsArray) {

                toWrite.append(element.toString());
                toWrite.append('|');
            }
        }

        toWrite.append('"');

        return toWrite.toString();
    }

    /**
     * Append (synchronously) the provided line to the current log file, moving on to a new
     * file when the current one is too large. The file is created if it doesn't exist.
     *
     * @throws IOException If the saving failed
     */
    public static void writeLine(final FileLogger2 aLogger, @NonNull String aLine) throws IOException, UnsupportedCharsetException {
        // If the directory can't be written, the line is dropped without an exception.
        if (aLogger.logDir.canWrite()) {
            // Check file existence and size
            File logFile = new File(aLogger.logDir, String.format(Locale.US, aLogger.filePrefix + "logs_%s.log", aLogger.fileIndex));
            // Rollover happens at 5,000,000 bytes and is checked before writing, so a file can
            // exceed the limit by one line. The new index is used without checking its size again.
            if (logFile.length() >= 5 * 1000 * 1000) { // Max 5 MB

                logFile = new File(aLogger.logDir, String.format(Locale.US, aLogger.filePrefix + "logs_%s.log", aLogger.fileIndex.incrementAndGet()));
            }

            // Make sure the file exists
            if (!logFile.exists() && !logFile.createNewFile()) {

                throw new IOException("Failed to create a new file to log data");
            }

            FileOutputStream fos = null;
            OutputStreamWriter writer = null;

            try {

                // Opened in append mode so earlier lines are kept.
                fos = new FileOutputStream(logFile, true);
                writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));

                writer.write(aLine + "\n");
                writer.flush();
            }
            finally {

                // Finally autoclose the objects
                if (writer != null) {
                    try {

                        // Closing the writer also closes fos. The second close below has no
                        // further effect.
                        writer.close();
                    }
                    catch (final IOException ignored) {}
                }

                if (fos != null) {
                    try {

                        fos.close();
                    }
                    catch (final IOException ignored) {}
                }
            }
        }
    }

    /**
     * Make sure to create the log directory if it doesn't exists
     */
    public final void ensureLogDir() {
        if (!this.logDir.exists()) {
            // The mkdirs result is ignored. A failure shows up later as canWrite being false, and
            // then lines are dropped.
            this.logDir.mkdirs();
        }
    }

    @Override
    public void log(@NonNull String level, @NonNull Model model) {

        int currentLevel;
        // Matching is exact and case-sensitive. For example, "debug" falls to level 5.
        switch (level) {
            case "DEBUG":
            case "VERBOSE":
                currentLevel = 1;
                break;
            case "INFO":
                currentLevel = 2;
                break;
            case "WARN":
                currentLevel = 3;
                break;
            case "ERROR":
            case "ASSERT":
                currentLevel = 4;
                break;
            default:
                currentLevel = 5;
                break;
        }

        // Lines below minLevel are dropped, as are lines logged once the executor has shut down.
        if ((currentLevel >= minLevel) && (!executor.isShutdown()) && (!executor.isTerminated())) {

            executor.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Every failure is swallowed, so a bad write never reaches the caller or
                        // stops the worker.
                        writeLine(FileLogger2.this, formatRecord(model));
                    }
                    catch (final Exception ignored) {}
                }
            });
        }
    }

    /**
     * Count logs files referenced by this object
     */
    public final int countLogFiles() {
        // Null when logDir is not a directory or can't be listed, which counts as 0.
        final File[] files = this.logDir.listFiles();

        if (files != null) {
            return files.length;
        }

        return 0;
    }
}
