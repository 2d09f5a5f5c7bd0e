/*
 * Checked exception for database failures that carries an EQError kind, chosen by the code that
 * throws it.
 */
package com.v3d.equalcore.internal.exception;

/**
 * A failure of the SDK's database, with its kind.
 */
public class EQEqualSQLException extends Exception {

    public enum EQError {
        WRONG_PARAMETERS, MORE_THAN_ONE_RESULT, FATAL_ERROR
    }

    private final EQError error;

    public EQEqualSQLException(String message) {
        // A message with no kind is treated as FATAL_ERROR.
        this(EQError.FATAL_ERROR, message);
    }

    public EQEqualSQLException(EQError error, String message) {
        super(message);
        this.error = error;
    }

    public EQError getError() {
        return error;
    }
}
