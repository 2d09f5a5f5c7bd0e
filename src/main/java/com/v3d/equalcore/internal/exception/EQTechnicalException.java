/*
 * Technical branch of EQException; it adds no state and takes the same argument combinations as
 * the functional one.
 */
package com.v3d.equalcore.internal.exception;

/**
 * Technical error of the SDK, with its error code.
 */
public class EQTechnicalException extends EQException {

    /**
     * Every constructor requires an error code; FileStorage throws this type, and KernelHandler
     * hands it to a listener.
     */
    public EQTechnicalException(int codeError, String message) {
        super(codeError, message);
    }

    public EQTechnicalException(int codeError, Throwable cause) {
        super(codeError, cause);
    }

    public EQTechnicalException(int codeError, String message, Throwable cause) {
        super(codeError, message, cause);
    }
}
