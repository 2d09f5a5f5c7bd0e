/*
 * An unchecked exception for a broken assertion, carrying a message only.
 */
package com.misarel.mx.java.exceptions;

/**
 * A failed assertion.
 */
public class AssertionFailureException extends RuntimeException {

    public AssertionFailureException(String message) {
        super(message);
    }
}
