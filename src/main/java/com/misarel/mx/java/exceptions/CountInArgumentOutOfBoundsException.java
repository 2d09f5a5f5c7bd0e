/*
 * A narrower ArgumentOutOfBoundsException, so catching the parent also catches this.
 */
package com.misarel.mx.java.exceptions;

/**
 * A count argument outside its allowed range.
 */
public class CountInArgumentOutOfBoundsException extends ArgumentOutOfBoundsException {

    public CountInArgumentOutOfBoundsException(String message) {
        super(message);
    }
}
