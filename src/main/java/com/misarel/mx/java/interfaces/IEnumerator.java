/*
 * Iterates by calls: check hasNext before each call to next.
 */
package com.misarel.mx.java.interfaces;

/**
 * Hands out elements one at a time.
 */
public interface IEnumerator<T>
{
    boolean hasNext();
    T next();
}
