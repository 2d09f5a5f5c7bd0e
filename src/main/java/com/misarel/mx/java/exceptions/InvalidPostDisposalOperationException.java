/*
 * A kind of InvalidOperationException, so handlers for that type or for IllegalStateException also
 * receive it.
 */
package com.misarel.mx.java.exceptions;

/**
 * A call on an object that has already been disposed.
 */
public class InvalidPostDisposalOperationException extends InvalidOperationException {

    public InvalidPostDisposalOperationException() {
        super();
    }

    public InvalidPostDisposalOperationException(String message) {
        super(message);
    }
}
