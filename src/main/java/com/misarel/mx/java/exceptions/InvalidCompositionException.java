/*
 * The IllegalStateException base for composition errors; CyclicCompositionException extends it.
 */
package com.misarel.mx.java.exceptions;

/**
 * Parts that were put together in a way that is not allowed.
 */
public class InvalidCompositionException extends IllegalStateException {

    public InvalidCompositionException(String message) {
        super(message);
    }
}
