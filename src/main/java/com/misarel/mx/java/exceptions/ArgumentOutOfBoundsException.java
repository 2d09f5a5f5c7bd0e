/*
 * Unchecked; as an IllegalArgumentException, it is also caught by handlers for that type.
 */
package com.misarel.mx.java.exceptions;

/**
 * An argument outside its allowed range.
 */
public class ArgumentOutOfBoundsException extends IllegalArgumentException {

    public ArgumentOutOfBoundsException() {
        super();
    }

    public ArgumentOutOfBoundsException(String message) {
        super(message);
    }
}
