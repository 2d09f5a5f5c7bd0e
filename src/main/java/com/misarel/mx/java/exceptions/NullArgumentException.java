/*
 * An IllegalArgumentException subtype; the optional message names the argument that was null.
 */
package com.misarel.mx.java.exceptions;

/**
 * An argument that must not be null was null.
 */
public class NullArgumentException extends IllegalArgumentException {

    public NullArgumentException() {
        super();
    }

    public NullArgumentException(String message) {
        super(message);
    }
}
