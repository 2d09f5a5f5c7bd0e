/*
 * Prints each message to standard output as one line, prefixed with a timestamp, the one-letter
 * flag code and the tag.
 */
package com.v3d.android.library.logger.loggers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logs to the system console with [kotlin.io.println].
 */
open class DebugLogger(logLevel: LogLevel = LogLevel.OFF) : Logger(logLevel) {
    override fun logMessage(logFlag: LogFlag, tag: String?, message: String) {
        println("[${dateFormatter.format(Date())}][${logFlag.code}][$tag] $message")
    }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, and this single instance is shared by every
         * DebugLogger.
         */
        private val dateFormatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.FRANCE)
    }
}
