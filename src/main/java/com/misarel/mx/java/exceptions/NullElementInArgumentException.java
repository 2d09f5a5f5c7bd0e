/*
 * An IllegalArgumentException subtype for collections that contain null, with an optional message.
 */
package com.misarel.mx.java.exceptions;

/**
 * A collection argument that holds a null element.
 */
public class NullElementInArgumentException extends IllegalArgumentException {

    public NullElementInArgumentException() {
        super();
    }

    public NullElementInArgumentException(String message) {
        super(message);
    }
}
