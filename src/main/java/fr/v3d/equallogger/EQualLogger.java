package fr.v3d.equallogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fr.v3d.equallogger.logger.Logger;

/**
 * EQual Logger.
 */

public final class EQualLogger implements LoggerInfo {

    /**
     * Logging engine
     */
    private final LogEngine mLogEngine;

    /**
     * Constructor
     */
    public EQualLogger() {
        // Each instance owns its own engine, so loggers added here are not shared with other
        // EQualLogger instances.
        mLogEngine = new LogEngine();
    }

    /**
     * Add a new logger
     */
    public Logger addLogger(@NonNull String name,
                            @NonNull fr.v3d.equallogger.logger.Logger logger) {
        // Returns the logger previously registered under the same name, which the new one
        // replaces, or null when the name was free.
        return mLogEngine.addLogger(name, logger);
    }

    /**
     * Remove all loggers
     */
    public void removeAllLoggers() {
        mLogEngine.clearLoggers();
    }

    /**
     * Log a method entrance
     */
    public void entrance(@NonNull String currentMethod,
                                  @Nullable Object... params) {
        // Timing is keyed by method name plus current thread name, so the matching exit must pass
        // the same string on the same thread. Nothing is recorded while no logger is registered.
        mLogEngine.entrance(currentMethod, params);
    }

    /**
     * Log a method exit
     */
    public void exit(@NonNull String currentMethod, @Nullable Object... result) {
        // Reports -1 as duration when no entrance was recorded for this method on this thread.
        mLogEngine.exit(currentMethod, result);
    }

    /**
     * Send a verbose log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void v(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        // The null resolves to the Exception overload. The stack scan in ModelFactory passes both
        // v frames and takes the caller of this overload as class and method.
        v(tag, null, msg, arguments);
    }

    /**
     * Send a verbose log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void v(@NonNull String tag, @Nullable Exception e,
                           @NonNull String msg, @Nullable Object... arguments) {
        // Level strings must match the ones LogcatLogger switches on; any other string is dropped
        // there.
        mLogEngine.log("VERBOSE", tag, e, msg, arguments);
    }

    /**
     * Send a debug log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void d(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        d(tag, null, msg, arguments);
    }

    /**
     * Send a debug log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void d(@NonNull String tag, @Nullable Exception e,
                           @NonNull String msg, @Nullable Object... arguments) {
        mLogEngine.log("DEBUG", tag, e, msg, arguments);
    }

    /**
     * Send an info log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void i(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        i(tag, null, msg, arguments);
    }

    /**
     * Send an info log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void i(@NonNull String tag, @Nullable Exception e,
                           @NonNull String msg, @Nullable Object... arguments) {
        mLogEngine.log("INFO", tag, e, msg, arguments);
    }

    /**
     * Send a warn log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void w(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        w(tag, null, msg, arguments);
    }

    /**
     * Send a warn log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void w(@NonNull String tag, @Nullable Exception e,
                           @NonNull String msg, @Nullable Object... arguments) {
        mLogEngine.log("WARN", tag, e, msg, arguments);
    }

    /**
     * Send an error log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void e(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        // With both Exception and Throwable overloads present, a null second argument picks the
        // Exception one, as the most specific.
        e(tag, null, msg, arguments);
    }

    /**
     * Send an error log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void e(@NonNull String tag, @Nullable Exception e,
                           @NonNull String msg, @Nullable Object... arguments) {
        mLogEngine.log("ERROR", tag, e, msg, arguments);
    }

    /**
     * Send an error log message.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void e(@NonNull String tag, @Nullable Throwable e,
                           @NonNull String msg, @Nullable Object... arguments) {
        // Lets Errors and other non-Exception throwables be logged; only the error level has such
        // an overload.
        mLogEngine.log("ERROR", tag, e, msg, arguments);
    }

    /**
     * Send a 'What a Terrible Failure' log message for the given <var>msg</var>.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void wtf(@NonNull String tag, @NonNull String msg, @Nullable Object... arguments) {
        // The stack scan in ModelFactory matches only v, d, i, w and e, so wtf frames do not mark
        // the caller; class and method come from a frame after some other such name, or are N/A.
        wtf(tag, null, msg, arguments);
    }

    /**
     * Send a 'What a Terrible Failure' log message for the given <var>msg</var>.
     *
     * @param tag       Used to identify the source of a log message.  It usually identifies
     *                  the class or activity where the log call occurs.
     * @param e         An exception to log
     * @param msg       The message you would like logged.
     * @param arguments Arguments used by the message.
     */
    public void wtf(@NonNull String tag, @Nullable Exception e,
                             @NonNull String msg, @Nullable Object... arguments) {
        // Logged as ASSERT, which LogcatLogger sends to Log.wtf.
        mLogEngine.log("ASSERT", tag, e, msg, arguments);
    }
}
