/*
 * Passes exceptions to every registered handler in the order they were registered. Installing a
 * last handler replaces the thread default uncaught-exception handler with one that first tells
 * the registered handlers and then the last handler.
 */
package com.misarel.sdk.core.monitors;

import com.misarel.sdk.javalib.exceptions.ExceptionHandler;
import com.misarel.sdk.javalib.exceptions.UncaughtExceptionHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the exceptions that the SDK logs on to the registered handlers, and an uncaught one also
 * to the last uncaught-exception handler.
 */
public class ExceptionListener {
    /**
     * Copy-on-write so that handlers can be added while another thread is notifying them.
     */
    private static final List<ExceptionHandler> handlers = new CopyOnWriteArrayList<>();
    private static UncaughtExceptionHandler lastUncaughtExceptionHandler;

    public static void addExceptionHandler(ExceptionHandler handler) {
        handlers.add(handler);
    }

    /**
     * From then on an uncaught exception is told to the handlers first, then passed on to this one.
     */
    public static void setLastUncaughtExceptionHandler(UncaughtExceptionHandler handler) {
        lastUncaughtExceptionHandler = handler;
        // The lambda reads the field only when an exception arrives, so a later call just swaps
        // the final target; each call also installs a new default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handleCaughtException(thread, throwable);
            if (lastUncaughtExceptionHandler != null) lastUncaughtExceptionHandler.uncaughtException(thread, throwable);
        });
    }

    public static void handleCaughtException(Thread thread, Throwable throwable) {
        for (ExceptionHandler handler : handlers) {
            handler.onException(thread, throwable);
        }
    }
}
