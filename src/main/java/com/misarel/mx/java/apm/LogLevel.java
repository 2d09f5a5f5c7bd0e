/*
 * Orders log levels by numeric id, where a larger id means more verbose output. Static fields hold
 * a process-wide active level and sampling rate. mustLog first filters by level, then for active
 * levels marked as sampled lets through about one call in samplingRate.
 */
package com.misarel.mx.java.apm;

import androidx.annotation.NonNull;

import java.security.SecureRandom;
import java.util.Random;

public enum LogLevel {
    ALL(Integer.MAX_VALUE, false),
    TRACE(600, false),
    DEBUG(500, false),
    INFO(400, true),
    WARN(300, true),
    ERROR(200, true),
    FATAL(100, true),
    OFF(0, false);

    public static final int DEFAULT_SAMPLING_RATE = 100;

    public static final LogLevel DEFAULT_LOG_LEVEL = ERROR;

    public static LogLevel get(int id) {
        for (LogLevel level : LogLevel.values())
            if (level.id == id)
                return level;
        // An unknown id falls back to ERROR instead of failing.
        return DEFAULT_LOG_LEVEL;
    }

    private final int id;

    private final boolean sampled;

    LogLevel(int id, boolean sampled) {
        this.id = id;
        this.sampled = sampled;
    }

    private final static Random random = new SecureRandom();

    private static int samplingRate = DEFAULT_SAMPLING_RATE;

    private static LogLevel loggingLevel = DEFAULT_LOG_LEVEL;

    public static void setSamplingRate(Integer samplingRate) {
        LogLevel.samplingRate = samplingRate == null ? DEFAULT_SAMPLING_RATE : samplingRate;
    }

    public static void setLoggingLevel(LogLevel logLevel) {
        LogLevel.loggingLevel = logLevel == null ? DEFAULT_LOG_LEVEL : logLevel;
    }

    public static LogLevel currentLogLevel() {
        return LogLevel.loggingLevel;
    }

    /**
     * True when this level is at least as verbose as the argument: INFO (400) accepts WARN (300)
     * but not DEBUG (500). OFF accepts nothing.
     */
    public boolean isLoggable(@NonNull LogLevel level) {
        return this != OFF && this.id >= level.id;
    }

    public static boolean mustLog(LogLevel level) {
        if (LogLevel.loggingLevel == OFF || level == OFF)
            return false;

        if (LogLevel.loggingLevel == ALL || level == ALL)
            return true;

        if (level == null)
            level = DEFAULT_LOG_LEVEL;

        // Drops messages more verbose than the active level, e.g. DEBUG (500) under an INFO (400)
        // setting.
        if (LogLevel.loggingLevel.id < level.id)
            return false;

        // Sampling depends on the active level, not the message level: under DEBUG or TRACE every
        // passing message logs.
        if (!loggingLevel.sampled)
            return true;

        if (samplingRate == 1 || level == FATAL)
            return true;

        // With the default rate of 100, nextInt returns 0 about once per 100 calls.
        // setSamplingRate accepts any Integer, and nextInt throws IllegalArgumentException for a
        // rate of zero or less.
        return random.nextInt(samplingRate) == 0;
    }
}
