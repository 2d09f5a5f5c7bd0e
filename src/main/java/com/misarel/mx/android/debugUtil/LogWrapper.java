/*
 * Builds AnonymousLogger adapters that route the level methods v, i, d, w and e either straight to
 * Android's Log or to the _log method of a supplied Logger with a matching LogLevel. Each factory
 * call returns a new anonymous instance whose only state is the captured Logger, if any.
 */
package com.misarel.mx.android.debugUtil;

import android.util.Log;

import com.misarel.mx.java.AnonymousLogger;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.LogLevel;

public final class LogWrapper {
    private LogWrapper() { }

    /**
     * Generate a delegating logger to {@see Log} API.
     */
    public static AnonymousLogger newFromDefault() {
        return new AnonymousLogger() {
            @Override
            public void v(Object tag, Object msg) {
                // Calls toString on tag and msg before Log sees them, so a null tag or message
                // throws NullPointerException here.
                Log.v(tag.toString(), msg.toString());
            }

            @Override
            public void i(Object tag, Object msg) {
                Log.i(tag.toString(), msg.toString());
            }

            @Override
            public void d(Object tag, Object msg) {
                Log.d(tag.toString(), msg.toString());
            }

            @Override
            public void w(Object tag, Object msg) {
                Log.w(tag.toString(), msg.toString());
            }

            @Override
            public void e(Object tag, Object msg) {
                Log.e(tag.toString(), msg.toString());
            }
        };
    }

    /** Generate a delegating logger that forwards its calls to a given {@see com.misarel.mx.java.Logger} instance. */
    public static AnonymousLogger newFromCustom(final Logger instance) {
        return new AnonymousLogger() {
            @Override
            public void v(Object tag, Object msg) {
                // v is mapped to TRACE, the same level that MxLogger writes with Log.v. instance
                // is captured without a null check, so a null Logger fails only on the first log
                // call.
                instance._log(tag, msg, LogLevel.TRACE);
            }

            @Override
            public void i(Object tag, Object msg) {
                instance._log(tag, msg, LogLevel.INFO);
            }

            @Override
            public void d(Object tag, Object msg) {
                instance._log(tag, msg, LogLevel.DEBUG);
            }

            @Override
            public void w(Object tag, Object msg) {
                instance._log(tag, msg, LogLevel.WARN);
            }

            @Override
            public void e(Object tag, Object msg) {
                instance._log(tag, msg, LogLevel.ERROR);
            }
        };
    }
}
