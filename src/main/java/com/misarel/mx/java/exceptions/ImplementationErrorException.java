/*
 * An IllegalStateException subtype that always requires a message.
 */
package com.misarel.mx.java.exceptions;

/**
 * An error in the implementation of a subclass or caller.
 */
public class ImplementationErrorException extends IllegalStateException {

    public ImplementationErrorException(String message) {
        super(message);
    }
}
