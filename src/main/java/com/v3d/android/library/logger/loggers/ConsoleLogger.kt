/*
 * Sends each message that passes the level check in Loggers to Android's log, choosing the
 * android.util.Log priority that matches its flag.
 */
package com.v3d.android.library.logger.loggers

import android.util.Log

/**
 * Logs to the console with android [android.util.Log].
 */
open class ConsoleLogger(logLevel: LogLevel = LogLevel.OFF) : Logger(logLevel) {
    override fun logMessage(logFlag: LogFlag, tag: String?, message: String) {
        // The message arrives already prefixed with the thread name by the inherited
        // formatMessage; the tag may be null.
        when (logFlag) {
            LogFlag.VERBOSE -> Log.v(tag, message)
            LogFlag.DEBUG -> Log.d(tag, message)
            LogFlag.INFO -> Log.i(tag, message)
            LogFlag.WARNING -> Log.w(tag, message)
            LogFlag.ERROR -> Log.e(tag, message)
        }
    }
}
