/*
 * An unchecked exception for a missing key.
 */
package com.misarel.mx.java.exceptions;

/**
 * A key that is not present; the value names the key.
 */
public class KeyNotFoundException extends RuntimeException {

    public KeyNotFoundException() {
        super();
    }

    /**
     * String.valueOf turns the key into the message, so a null key gives "null".
     */
    public KeyNotFoundException(Object value) {
        super(String.valueOf(value));
    }
}
