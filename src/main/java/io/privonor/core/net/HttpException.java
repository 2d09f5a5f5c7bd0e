/*
 * Exception carrying either an HTTP failure's status and error text, or the exception that stopped
 * the request before any response arrived.
 */
package io.privonor.core.net;

/**
 * A failed request: an HTTP error with the server's error text and status, or the exception that
 * stopped it.
 */
public class HttpException extends Exception {

    public final String errorBody;
    public final int status;

    public HttpException(String message) {
        // Status 0 and a null errorBody mark a failure that carries no HTTP response.
        this(message, null, 0);
    }

    public HttpException(String message, String errorBody, int status) {
        super(message);
        this.errorBody = errorBody;
        this.status = status;
    }

    /**
     * Keeps the cause for stack traces; the status stays 0 because no response was read.
     */
    public HttpException(String message, Exception cause) {
        super(message, cause);
        this.errorBody = null;
        this.status = 0;
    }
}
