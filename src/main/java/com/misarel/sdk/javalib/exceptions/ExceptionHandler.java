/*
 * A single method that takes a thread and a throwable.
 */
package com.misarel.sdk.javalib.exceptions;

/**
 * Told of every exception that the SDK logs.
 */
public interface ExceptionHandler {
    void onException(Thread thread, Throwable throwable);
}
