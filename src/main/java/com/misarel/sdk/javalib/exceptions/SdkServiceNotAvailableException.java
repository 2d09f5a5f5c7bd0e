/*
 * Signals that a service the SDK relies on cannot be used, as a more specific SdkException that
 * carries a message and, optionally, the exception that caused it.
 */
package com.misarel.sdk.javalib.exceptions;

/**
 * Thrown when a service is not available.
 */
@SuppressWarnings("unused")
public class SdkServiceNotAvailableException extends SdkException {

    public SdkServiceNotAvailableException(String message) {
        super(message);
    }

    public SdkServiceNotAvailableException(String message, Exception innerException) {
        super(message, innerException);
    }
}
