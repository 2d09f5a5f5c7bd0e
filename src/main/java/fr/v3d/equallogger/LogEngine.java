package fr.v3d.equallogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Log engine
 */
/* package */ class LogEngine {

    /**
     * Cache of current executions for each Thread/Context
     */
    @NonNull
    private final HashMap<String, Long> methodLogs = new HashMap<>();

    /**
     * This map contains all loggers
     */
    @NonNull
    private final ConcurrentHashMap<String, fr.v3d.equallogger.logger.Logger> mLoggers =
            new ConcurrentHashMap<>();

    /**
     * Log a method entrance with its parameters
     */
    /* package */ void entrance(@NonNull String method, @Nullable Object... params)
    {
        // Skips timing and the stack walk when no logger is registered; an exit after a logger is
        // added then finds no start time.
        if(mLoggers.size() > 0) {
            // The key is method plus thread name, so a nested or recursive call of the same method
            // on one thread overwrites the earlier start time.
            String currentThread = Thread.currentThread().getName();

            // Cache this start timestamp
            synchronized (methodLogs) {
                methodLogs.put(method + currentThread, System.nanoTime());
            }

            // Log entrance
            log("VERBOSE",
                    "PERFORMANCE",
                    null,
                    "Entrance::%s (Thread: %s), params: %s",
                    method,
                    Thread.currentThread().getName(),
                    convertToString(params));
        }
    }

    /**
     * Log a method exit with its result and duration.
     * The method must be called only once after the `entrance` method
     */
    /* package */ void exit(String method, Object... result) {

        if(mLoggers.size() > 0) {
            String currentThread = Thread.currentThread().getName();

            // Retrieve method start time
            Long startTime;
            synchronized (methodLogs) {
                startTime = methodLogs.get(method + currentThread);
                // Removing the entry makes a second exit for the same entrance report -1.
                methodLogs.remove(method + currentThread);
            }

            // Duration in ms from nanoTime, e.g. 2,500,000 ns gives 2.5; -1 when no start time was
            // cached.
            log("VERBOSE",
                    "PERFORMANCE",
                    null,
                    "Exit::%s in %s ms, params: %s",
                    method,
                    startTime != null ? ((System.nanoTime() - startTime) / 1000000.0) : -1,
                    convertToString(result));
        }
    }

    /**
     * Log a message
     */
    /* package */ void log(@NonNull String level,
                          @NonNull String tag,
                          @Nullable Throwable e,
                          @Nullable String msg,
                          @Nullable Object... arguments) {
        if(mLoggers.size() > 0) {
            // Obtain the model
            Model logModel = ModelFactory.createModel(level, tag, e, msg, arguments);

            // Log each logger iteratively
            Set<Map.Entry<String, fr.v3d.equallogger.logger.Logger>> loggers = mLoggers.entrySet();
            // Iteration over the concurrent map is weakly consistent: a logger added or removed
            // meanwhile may or may not get this event. Every logger receives the same Model.
            for (Map.Entry<String, fr.v3d.equallogger.logger.Logger> logger : loggers) {
                logger.getValue().log(level, logModel);
            }
        }
    }

    /**
     * Add a new logger
     */
    /* package */ @Nullable fr.v3d.equallogger.logger.Logger addLogger(@NonNull String loggerName,
                                           @NonNull fr.v3d.equallogger.logger.Logger logger) {
        // Returns the logger replaced under this name, or null.
        return mLoggers.put(loggerName, logger);
    }

    /**
     * Clear all loggers
     */
    /* package */ void clearLoggers() {
        mLoggers.clear();
    }

    /**
     * Convert a parameters array as String
     */
    private @NonNull String convertToString(@Nullable Object... params) {
        // Values are joined with no separator and null items print as "null": (1, null, "a") gives
        // "1nulla". Null or empty input gives an empty string.
        if (params != null && params.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object param : params) {
                sb.append(param);
            }
            return sb.toString();
        }
        return "";
    }

}
