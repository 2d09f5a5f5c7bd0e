/*
 * An unchecked IllegalArgumentException variant; the two-argument constructor keeps the underlying
 * cause in the chain.
 */
package com.misarel.mx.java.exceptions;

/**
 * An argument whose state does not allow the call.
 */
public class ArgumentStateException extends IllegalArgumentException {

    public ArgumentStateException(String message) {
        super(message);
    }

    public ArgumentStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
