/*
 * An UnsupportedOperationException subtype for a case that has no implementation.
 */
package com.misarel.mx.java.exceptions;

/**
 * A case or member that has no implementation; the value names the case.
 */
public class NotImplementedException extends UnsupportedOperationException {

    public NotImplementedException() {
        super();
    }

    /**
     * String.valueOf makes any value the message; a null value gives "null".
     */
    public NotImplementedException(Object value) {
        super(String.valueOf(value));
    }
}
