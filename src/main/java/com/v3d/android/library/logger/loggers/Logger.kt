package com.v3d.android.library.logger.loggers

/**
 * Basic logging entity.
 * Allow user to create its own rules such as writing in file, or forwarding logs to a server.
 *
 * @param logLevel The current threshold of this logger.
 */
abstract class Logger(var logLevel: LogLevel) {
    open fun formatMessage(logFlag: LogFlag, tag: String?, message: String): String {
        // FileLogger places this thread prefix after its own timestamp and tag.
        return "[${Thread.currentThread().name}] $message"
    }

    open fun close() {}
    abstract fun logMessage(logFlag: LogFlag, tag: String?, message: String)

    /**
     * Each flag owns one bit so that a level can be a mask of flags.
     */
    enum class LogFlag(val flag: Int, val code: String) {
        ERROR(1 shl 0, "E"),
        WARNING(1 shl 1, "W"),
        INFO(1 shl 2, "I"),
        DEBUG(1 shl 3, "D"),
        VERBOSE(1 shl 4, "V"),
    }

    /**
     * Each level adds its own flag to all more severe ones. For example, WARNING = 1|2 = 3 and
     * VERBOSE = 31.
     */
    enum class LogLevel(val flag: Int) {
        OFF(0),
        ERROR(LogFlag.ERROR.flag),
        WARNING(ERROR.flag or LogFlag.WARNING.flag),
        INFO(WARNING.flag or LogFlag.INFO.flag),
        DEBUG(INFO.flag or LogFlag.DEBUG.flag),
        VERBOSE(DEBUG.flag or LogFlag.VERBOSE.flag),
        /**
         * Every bit of a positive Int is set, so any flag passes canLog.
         */
        ALL(0x7FFFFFFF)
    }
}
