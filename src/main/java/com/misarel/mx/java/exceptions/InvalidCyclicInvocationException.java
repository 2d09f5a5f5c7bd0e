/*
 * A kind of InvalidOperationException, so handlers for that type or for IllegalStateException also
 * catch it.
 */
package com.misarel.mx.java.exceptions;

/**
 * A call made again while the same call is still running.
 */
public class InvalidCyclicInvocationException extends InvalidOperationException {

    public InvalidCyclicInvocationException() {
        super();
    }

    public InvalidCyclicInvocationException(String message) {
        super(message);
    }
}
