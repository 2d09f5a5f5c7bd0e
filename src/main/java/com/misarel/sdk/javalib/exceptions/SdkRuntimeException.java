/*
 * Unchecked, so callers need not declare it; the three constructors mirror RuntimeException's
 * message, message-and-cause and cause-only forms.
 */
package com.misarel.sdk.javalib.exceptions;

/**
 * Unchecked error coming from an SDK.
 */
public class SdkRuntimeException extends RuntimeException {

    public SdkRuntimeException(String message) {
        super(message);
    }

    public SdkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkRuntimeException(Throwable cause) {
        super(cause);
    }
}
