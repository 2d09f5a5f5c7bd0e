/*
 * Checked base exception that carries an integer error code next to the usual message and cause;
 * EQFunctionalException and EQTechnicalException extend it.
 */
package com.v3d.equalcore.internal.exception;

/**
 * Base of the SDK's checked exceptions, with an error code.
 */
public class EQException extends Exception {

    private final int codeError;

    public EQException(String message) {
        // Without a code, the exception gets 0.
        this(0, message);
    }

    public EQException(int codeError, String message) {
        super(message);
        this.codeError = codeError;
    }

    public EQException(int codeError, Throwable cause) {
        super(cause);
        this.codeError = codeError;
    }

    public EQException(int codeError, String message, Throwable cause) {
        super(message, cause);
        this.codeError = codeError;
    }

    public int getCodeError() {
        return codeError;
    }
}
