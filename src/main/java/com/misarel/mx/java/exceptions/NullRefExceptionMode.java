/*
 * Picks the exception type, and with it the message wording, that a failed null check raises.
 */
package com.misarel.mx.java.exceptions;

/**
 * Which exception a failed null check throws; the identifier names the null reference.
 */
public enum NullRefExceptionMode {
    DEFAULT,
    NULL_ARGUMENT,
    INVALID_OPERATION;

    public RuntimeException instantiateNew(String identifier) {
        switch (this) {
            // For example, the identifier "listener" gives the message "listener is null".
            case INVALID_OPERATION: return new InvalidOperationException(identifier + " is null");
            case NULL_ARGUMENT:
            case DEFAULT:
            // DEFAULT behaves like NULL_ARGUMENT: the message is the identifier alone, without "
            // is null".
            default: return new NullArgumentException(identifier);
        }
    }
}
