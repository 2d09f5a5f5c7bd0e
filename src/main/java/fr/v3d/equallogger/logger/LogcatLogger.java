/*
 * Writes each Model to Android's Logcat through the Log method that matches the level string. log
 * first passes only when the logger is forced or Log.isLoggable allows the level for the
 * constructor tag. It then builds a "[SimpleClass][method]message" line and sends it under the
 * model's own tag, attaching the exception when the model carries one.
 */
package fr.v3d.equallogger.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import fr.v3d.equallogger.LoggerInfo;
import fr.v3d.equallogger.Model;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log the item in the Logcat (adb).
 */
public class LogcatLogger implements Logger, LoggerInfo {

    /**
     * Current log tag
     */
    @NonNull
    private final String mDebugTag;

    /**
     * Should Logcat logs be forced ?
     */
    private final boolean mForced;

    /**
     * Constructor
     */
    public LogcatLogger(@NonNull String currentTag, boolean forced) {
        // Only used to ask Log.isLoggable whether a level may print; the text itself goes out
        // under model.getTag().
        mDebugTag = currentTag;
        // When true, every known level is printed whatever Log.isLoggable says for the tag.
        mForced = forced;
    }

    /* **************************************************************************************** */
    /* Inherited
    /* **************************************************************************************** */

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("LogTagMismatch")
    public void log(@NonNull String level, @NonNull Model model) {

        // The class name is cut after its last dot, so "a.b.Foo" with method "run" and message
        // "hi" gives "[Foo][run]hi"; a name with no dot is kept whole because lastIndexOf returns
        // -1, and a null message prints as "null".
        if (mForced || isLoggable(level, mDebugTag)) {

            // Format log into adb
            String logText = "[" + model.getClassName().substring(model.getClassName()
                    .lastIndexOf(".") + 1) + "][" + model.getMethod() + "]" + model.getMessage();

            // Select level from adb command
            switch (level) {
                // Each case passes the throwable as a third argument only when present, so Log
                // appends its stack trace after the text.
                case "DEBUG":
                    if (model.getException() != null) {
                        Log.d(model.getTag(), logText, model.getException());
                    } else {
                        Log.d(model.getTag(), logText);
                    }
                    break;

                case "ERROR":
                    if (model.getException() != null) {
                        Log.e(model.getTag(), logText, model.getException());
                    } else {
                        Log.e(model.getTag(), logText);
                    }
                    break;

                case "INFO":
                    if (model.getException() != null) {
                        Log.i(model.getTag(), logText, model.getException());
                    } else {
                        Log.i(model.getTag(), logText);
                    }
                    break;

                case "VERBOSE":
                    if (model.getException() != null) {
                        Log.v(model.getTag(), logText, model.getException());
                    } else {
                        Log.v(model.getTag(), logText);
                    }
                    break;

                case "WARN":
                    if (model.getException() != null) {
                        Log.w(model.getTag(), logText, model.getException());
                    } else {
                        Log.w(model.getTag(), logText);
                    }
                    break;

                // "ASSERT" is the level that EQualLogger's wtf methods send, routed to Log.wtf.
                case "ASSERT":
                    if (model.getException() != null) {
                        Log.wtf(model.getTag(), logText, model.getException());
                    } else {
                        Log.wtf(model.getTag(), logText);
                    }
                    break;

                // Any other level string is dropped without output, even when the logger is
                // forced.
                default:
                    break;
            }
        }
    }

    /* **************************************************************************************** */
    /* Private
    /* **************************************************************************************** */

    /**
     * Retrieve the stacktrace as String
     */
    private static String getStackTraceString(Throwable tr) {
        // Prints the full trace into a StringWriter with a 256-character initial buffer, flushing
        // the PrintWriter before reading the text back.
        final int defaultBytes = 256;
        StringWriter sw = new StringWriter(defaultBytes);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Check if level is loggable
     */
    private static boolean isLoggable(@NonNull String level, @NonNull String tag) {
        // Maps level names to Log priority constants; "ASSERT" and any unknown string fall to
        // Log.ASSERT.
        switch (level) {
            case "DEBUG":
                return Log.isLoggable(tag, Log.DEBUG);

            case "ERROR":
                return Log.isLoggable(tag, Log.ERROR);

            case "INFO":
                return Log.isLoggable(tag, Log.INFO);

            case "VERBOSE":
                return Log.isLoggable(tag, Log.VERBOSE);

            case "WARN":
                return Log.isLoggable(tag, Log.WARN);

            default:
                return Log.isLoggable(tag, Log.ASSERT);

        }

    }

}
