/*
 * An IllegalStateException subtype for a broken internal guarantee, with or without a message.
 */
package com.misarel.mx.java.exceptions;

/**
 * A safety check that should never fail has failed.
 */
public class FailsafeException extends IllegalStateException {

    public FailsafeException() {
        super();
    }

    public FailsafeException(String message) {
        super(message);
    }
}
