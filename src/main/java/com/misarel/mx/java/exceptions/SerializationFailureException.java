/*
 * An unchecked wrapper that keeps the original failure as its cause.
 */
package com.misarel.mx.java.exceptions;

/**
 * Serializing a value failed.
 */
public class SerializationFailureException extends RuntimeException {

    public SerializationFailureException(Throwable cause) {
        super(cause);
    }
}
