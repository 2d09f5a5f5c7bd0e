/*
 * Always carries the fixed message "cyclic composition"; its parent class also accepts custom
 * messages.
 */
package com.misarel.mx.java.exceptions;

/**
 * Parts that were put together in a cycle.
 */
public class CyclicCompositionException extends InvalidCompositionException {

    public CyclicCompositionException() {
        super("cyclic composition");
    }
}
