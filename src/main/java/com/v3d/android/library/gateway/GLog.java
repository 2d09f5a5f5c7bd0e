/*
 * A static holder around one shared EQualLogger, with no instances of its own. resetLoggers
 * removes every attached logger and then adds a file logger with an empty prefix, while
 * addFileLogger adds further loggers beside the existing ones.
 */
package com.v3d.android.library.gateway;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gateway.fetch.address.FileLogger2;
import fr.v3d.equallogger.EQualLogger;

import java.io.File;

/**
 * Log of the gateway library: its loggers write to files in the folders they are given.
 */
public final class GLog {

    @NonNull
    private static final EQualLogger LOGGER = new EQualLogger();

    private GLog() {
    }

    /**
     * Removes every logger, then logs to the given folder (none when null) from the given level on
     */
    public static void resetLoggers(@Nullable File logDir, int minLevel) {
        LOGGER.removeAllLoggers();
        addFileLogger(logDir, minLevel, "");
    }

    /**
     * Adds a logger writing files named prefix + "logs_N.log" in the given folder (none when null)
     */
    public static void addFileLogger(@Nullable File logDir, int minLevel, @NonNull String filePrefix) {
        if (logDir != null) {
            // The logger is registered under the prefix followed by the folder path, so prefix
            // "net_" with folder /data/logs gives the key net_/data/logs, which differs from the
            // unprefixed /data/logs.
            LOGGER.addLogger(filePrefix + logDir.getPath(), new FileLogger2(logDir, minLevel, filePrefix));
        }
    }
}
