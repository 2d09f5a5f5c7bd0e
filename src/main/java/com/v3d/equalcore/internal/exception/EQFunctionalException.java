/*
 * Functional branch of EQException. Every constructor requires an error code and passes its
 * arguments straight to the parent.
 */
package com.v3d.equalcore.internal.exception;

/**
 * Functional error of the SDK, with its error code.
 */
public class EQFunctionalException extends EQException {

    public EQFunctionalException(int codeError, String message) {
        super(codeError, message);
    }

    public EQFunctionalException(int codeError, Throwable cause) {
        super(codeError, cause);
    }

    public EQFunctionalException(int codeError, String message, Throwable cause) {
        super(codeError, message, cause);
    }
}
