package com.v3d.android.library.logger

import com.v3d.android.library.logger.loggers.Logger

/**
 * Log utility class.
 * Use this class to log your logs.
 * One and only instance.
 */
object EQLog {
    /**
     * Send a [Logger.LogFlag.VERBOSE] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic fun v(tag: String?, message: String?) {
        // A null message is dropped by Loggers.log, so nothing is written.
        Loggers.log(Logger.LogFlag.VERBOSE, tag, message)
    }

    /**
     * Send a [Logger.LogFlag.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic fun d(tag: String?, message: String?) {
        Loggers.log(Logger.LogFlag.DEBUG, tag, message)
    }

    /**
     * Send a [Logger.LogFlag.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param throwable The error you would like logged.
     */
    @JvmStatic fun d(tag: String?, throwable: Throwable, message: String? = "") {
        // With the default empty message the text reads "[EXCEPTION]  (cause)", with two spaces.
        Loggers.log(Logger.LogFlag.DEBUG, tag, formatException(message, throwable))
    }

    /**
     * Send a [Logger.LogFlag.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic fun i(tag: String?, message: String?) {
        Loggers.log(Logger.LogFlag.INFO, tag, message)
    }

    /**
     * Send a [Logger.LogFlag.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param throwable The error you would like logged.
     */
    @JvmStatic fun i(tag: String?, throwable: Throwable, message: String? = "") {
        Loggers.log(Logger.LogFlag.INFO, tag, formatException(message, throwable))
    }

    /**
     * Send a [Logger.LogFlag.WARNING] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic fun w(tag: String?, message: String?) {
        Loggers.log(Logger.LogFlag.WARNING, tag, message)
    }

    /**
     * Send a [Logger.LogFlag.WARNING] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param throwable The error you would like logged.
     */
    @JvmStatic fun w(tag: String?, throwable: Throwable, message: String? = "") {
        Loggers.log(Logger.LogFlag.WARNING, tag, formatException(message, throwable))
    }

    /**
     * Send a [Logger.LogFlag.ERROR] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    @JvmStatic fun e(tag: String?, message: String?) {
        Loggers.log(Logger.LogFlag.ERROR, tag, message)
    }

    /**
     * Send a [Logger.LogFlag.ERROR] exception log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     * @param throwable The error you would like logged.
     */
    @JvmStatic fun e(tag: String?, throwable: Throwable, message: String? = "") {
        Loggers.log(Logger.LogFlag.ERROR, tag, formatException(message, throwable))
    }

    /**
     * Send a [Logger.LogFlag.VERBOSE] log message, which includes computing how long '[method]'
     * took to run.
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param method The method to benchmark.
     */
    @JvmStatic fun <R>benchmark(tag: String, method: () -> R): R {
        // Wall-clock time around the call only. If method throws, nothing is logged and the
        // exception propagates. Example output: "Took 12 ms to execute 'Sync'", where the tag
        // doubles as the label.
        val startTime = System.currentTimeMillis()
        // The return inside apply leaves benchmark itself, handing back the result of method after
        // the timing line is logged.
        method().apply {
            val endTime = System.currentTimeMillis()
            v(tag, "Took ${endTime - startTime} ms to execute '$tag'")
            return this
        }
    }

    /**
     * Only the throwable's message is kept, not its stack trace or type. Example: message "Upload
     * failed" with cause "timeout" gives "[EXCEPTION] Upload failed (timeout)". A null message
     * prints as "null".
     */
    private fun formatException(message: String?, throwable: Throwable): String {
        return "[EXCEPTION] $message (${throwable.message})"
    }
}
