/*
 * Starts a logcat process and reads its output on a dedicated thread. Each line is handed, with
 * the wall-clock time it was read, to every listener whose regex matches the whole line. Calls to
 * start and stop are synchronized together, and start does nothing while a reader thread exists.
 * stop destroys the process and interrupts the thread, after which start may be called again.
 */
package com.v3d.equalcore.internal.utils.logcat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Reads a logcat buffer ("logcat -b buffer -v time filters...") on its own thread and hands each line
 * to the listeners whose pattern matches it, with the time it was read.
 */
public class LogcatReader {

    private static final String TAG = "V3D-EQ-LOGCAT";

    @NonNull
    private final String buffer;
    @NonNull
    private final String[] filters;
    private final boolean newLinesOnly;
    /**
     * Pattern keeps identity equality, so registering the same regex twice adds two entries. The
     * concurrent map lets listeners be added while the reader thread is iterating over it.
     */
    private final Map<Pattern, Object> listeners = new ConcurrentHashMap<>();
    /**
     * Volatile because start and stop set these fields while the reader thread is running.
     */
    private volatile Process process;
    private volatile Thread reader;

    /**
     * @param newLinesOnly true to skip the lines logged before start
     */
    public LogcatReader(@NonNull Context context, @NonNull String buffer, @NonNull String[] filters, boolean newLinesOnly) {
        this.buffer = buffer;
        this.filters = filters;
        this.newLinesOnly = newLinesOnly;
    }

    public void addListener(@NonNull String regex, @NonNull LogcatListener listener) {
        listeners.put(Pattern.compile(regex), listener);
    }

    public void addListener(@NonNull String regex, @NonNull LogListener listener) {
        listeners.put(Pattern.compile(regex), listener);
    }

    public synchronized void start() {
        // A non-null reader means a reader is already running, so a second start changes nothing.
        if (reader != null) {
            return;
        }
        // For example, buffer "radio" gives "logcat -b radio -v time" followed by the filters.
        List<String> command = new ArrayList<>(Arrays.asList("logcat", "-b", buffer, "-v", "time"));
        if (newLinesOnly) {
            command.add("-T");
            // logcat's -T option prints lines from the given time onwards, in logcat's own MM-dd
            // timestamp format, so lines logged before start are skipped.
            command.add(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        }
        command.addAll(Arrays.asList(filters));
        try {
            // Error output is merged into the same stream, so logcat's error messages also reach
            // the listeners.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            EQLog.w(TAG, "Can't read the logcat: " + e.getMessage());
            // Returning here leaves reader null, so a later start can try again.
            return;
        }
        // Gives the thread its own reference, since stop sets the process field to null while the
        // thread may still be reading.
        final Process started = process;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(started);
            }
        }, "LogcatReader-" + buffer);
        reader.start();
    }

    public synchronized void stop() {
        if (process != null) {
            // Destroying the process closes the stream that readLine is blocked on, which ends the
            // read loop.
            process.destroy();
            process = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
    }

    private void read(@NonNull Process source) {
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(source.getInputStream()))) {
            String line;
            // The interrupt flag is checked only between lines, so a blocked readLine ends when
            // the process is destroyed.
            while (!Thread.currentThread().isInterrupted() && (line = lines.readLine()) != null) {
                // The timestamp is the moment the line was read, not the time logcat printed in
                // the line.
                dispatch(System.currentTimeMillis(), line);
            }
        } catch (IOException e) {
            // Typically reached once stop has destroyed the process under the reader.
            EQLog.v(TAG, "Logcat closed: " + e.getMessage());
        }
    }

    private void dispatch(long timestamp, @NonNull String line) {
        for (Map.Entry<Pattern, Object> entry : listeners.entrySet()) {
            // matches() requires the whole line to match, so a listener for a substring needs a
            // regex such as ".*text.*".
            if (entry.getKey().matcher(line).matches()) {
                Object listener = entry.getValue();
                // Each value is whichever listener type addListener stored, and it is called
                // through its own interface.
                if (listener instanceof LogcatListener) {
                    ((LogcatListener) listener).onLogLine(timestamp, line);
                } else {
                    ((LogListener) listener).onLog(timestamp, line);
                }
            }
        }
    }
}
