/*
 * An IllegalStateException subtype for states the code treats as unreachable, with an optional
 * message.
 */
package com.misarel.mx.java.exceptions;

/**
 * A situation that the code does not expect to reach.
 */
public class UnexpectedScenarioException extends IllegalStateException {

    public UnexpectedScenarioException() {
        super();
    }

    public UnexpectedScenarioException(String message) {
        super(message);
    }
}
