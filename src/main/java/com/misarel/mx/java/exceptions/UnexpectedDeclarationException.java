/*
 * An IllegalStateException subtype for constants or members the code has no branch for, with an
 * optional message.
 */
package com.misarel.mx.java.exceptions;

/**
 * A declaration (enum constant, member) that the code does not expect.
 */
public class UnexpectedDeclarationException extends IllegalStateException {

    public UnexpectedDeclarationException() {
        super();
    }

    public UnexpectedDeclarationException(String message) {
        super(message);
    }
}
