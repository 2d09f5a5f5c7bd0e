/*
 * Exception for ProtectedHttpClient failures: either an HTTP status with the server's error text,
 * or a wrapped cause when no response was received.
 */
package io.privonor.protection.core;

/**
 * A failed request: an HTTP error with the server's error text and status, or the exception that
 * stopped it.
 */
public class ProtectedHttpException extends Exception {

    public final String errorBody;
    public final int status;

    public ProtectedHttpException(String message) {
        // Delegates with a null body and status 0, the same values the cause constructor uses for
        // a failure without a response.
        this(message, null, 0);
    }

    public ProtectedHttpException(String message, String errorBody, int status) {
        super(message);
        this.errorBody = errorBody;
        this.status = status;
    }

    /**
     * Keeps the cause for stack traces; errorBody and status stay at their no-response values.
     */
    public ProtectedHttpException(String message, Exception cause) {
        super(message, cause);
        this.errorBody = null;
        this.status = 0;
    }
}
