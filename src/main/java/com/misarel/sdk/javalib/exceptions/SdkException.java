package com.misarel.sdk.javalib.exceptions;

/**
 * Base class for all errors coming from an SDK (which SDK doesn't matter!)
 */
@SuppressWarnings("unused")
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }

    /**
     * Keeps innerException as the cause, so it appears in cause chains.
     */
    public SdkException(String message, Exception innerException) {
        super(message, innerException);
    }
}
