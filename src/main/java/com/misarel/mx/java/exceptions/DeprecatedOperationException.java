/*
 * An UnsupportedOperationException subtype with no message; its class name alone reports the
 * problem.
 */
package com.misarel.mx.java.exceptions;

/**
 * A call to an operation that is no longer supported.
 */
public class DeprecatedOperationException extends UnsupportedOperationException {

    public DeprecatedOperationException() {
        super();
    }
}
