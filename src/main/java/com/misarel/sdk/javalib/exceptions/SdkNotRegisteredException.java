/*
 * A message-only subclass of SdkException that adds no fields or behavior.
 */
package com.misarel.sdk.javalib.exceptions;

/**
 * Thrown when a protected service is asked for before the SDK is registered.
 */
public class SdkNotRegisteredException extends SdkException {

    public SdkNotRegisteredException(String message) {
        super(message);
    }
}
