/*
 * An unchecked wrapper that keeps the original failure as its cause.
 */
package com.misarel.mx.java.exceptions;

/**
 * Deserializing a value failed.
 */
public class DeserializationFailureException extends RuntimeException {

    public DeserializationFailureException(Throwable cause) {
        super(cause);
    }
}
