/*
 * The IllegalStateException base for state errors and the parent of the cyclic-invocation and
 * post-disposal exceptions.
 */
package com.misarel.mx.java.exceptions;

/**
 * A call that the object's current state does not allow.
 */
public class InvalidOperationException extends IllegalStateException {

    public InvalidOperationException() {
        super();
    }

    public InvalidOperationException(String message) {
        super(message);
    }
}
