/*
 * A message-only subclass of SdkException, a type apart from SdkNotRegisteredException.
 */
package com.misarel.sdk.javalib.exceptions;

/**
 * Thrown when a service is asked for before the SDK has completed initialization.
 */
public class SdkServiceNotReadyException extends SdkException {

    public SdkServiceNotReadyException(String message) {
        super(message);
    }
}
