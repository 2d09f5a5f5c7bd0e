package com.misarel.sdk.javalib.exceptions;

/**
 * The handler that an uncaught exception is passed on to after the SDK has logged it.
 */
public interface UncaughtExceptionHandler extends Thread.UncaughtExceptionHandler {
}
