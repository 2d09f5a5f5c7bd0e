/*
 * An IllegalStateException subtype that always requires a message.
 */
package com.misarel.mx.java.exceptions;

/**
 * An implementation that breaks its contract.
 */
public class InvalidImplementationException extends IllegalStateException {

    public InvalidImplementationException(String message) {
        super(message);
    }
}
