/*
 * An IllegalArgumentException subtype that always takes a message from the caller.
 */
package com.misarel.mx.java.exceptions;

/**
 * A key that is already present.
 */
public class DuplicateKeyException extends IllegalArgumentException {

    public DuplicateKeyException(String message) {
        super(message);
    }
}
