package com.v3d.android.library.logger

import com.v3d.android.library.logger.loggers.Logger

/**
 * Holder class which holds all configured [Logger].
 * Use this class to configure the log level of your loggers.
 */
object Loggers {
    /**
     * A set, so registering the same logger twice keeps a single entry and each message is written
     * once per logger.
     */
    private val loggers = mutableSetOf<Logger>()

    /**
     * @return A set of all configured loggers well ready to be used.
     */
    internal fun getLoggers() = loggers

    @Synchronized fun addLogger(logger: Logger): Loggers {
        getLoggers().add(logger)
        return this
    }

    @Synchronized fun removeLogger(logger: Logger): Loggers {
        getLoggers().remove(logger)
        // Closes the logger even when it was not registered.
        logger.close()
        return this
    }

    @Synchronized fun clearLoggers(): Loggers {
        while (getLoggers().isNotEmpty()) {
            // Goes through removeLogger so each logger is closed. Removing inside a forEach over
            // the set would throw ConcurrentModificationException. The nested synchronized call
            // re-enters the same lock.
            removeLogger(getLoggers().first())
        }
        return this
    }

    /**
     * addLogger does not apply this level, so a newly added logger keeps its own level until
     * setLogLevel is called again.
     */
    private var logLevel: Logger.LogLevel = Logger.LogLevel.OFF

    /**
     * @return The currently applied logging level.
     */
    fun getLogLevel() = logLevel

    /**
     * Change the log level of the registered loggers.
     * The value is reset to `Logger.LogLevel.OFF` if not called.
     *
     * @param value The value to apply. Cannot be null.
     */
    @Synchronized fun setLogLevel(value: Logger.LogLevel) {
        loggers.forEach { it.logLevel = value }
        logLevel = value
    }

    /**
     * Try to log a message using the specified [Logger.LogFlag], [tag] and [message] to all configured loggers.
     *
     * @param logFlag The flag used to log this message.
     * @param tag Used to identify the source of this log message.
     * @param message The message to log.
     */
    @Synchronized internal fun log(logFlag: Logger.LogFlag, tag: String?, message: String?) {
        // Null messages are ignored silently for every logger.
        if (message == null) return

        getLoggers().forEach { logger ->
            if (canLog(logger, logFlag)) logger.logMessage(logFlag, tag, logger.formatMessage(logFlag, tag, message))
        }
    }


    internal fun canLog(logger: Logger, logFlag: Logger.LogFlag): Boolean {
        // The level is a bit mask. INFO (0b00111) and DEBUG (0b01000) give 0, so DEBUG is skipped.
        // OFF (0) rejects every flag.
        return logger.logLevel.flag and logFlag.flag >= 1
    }
}
