/*
 * Lets a caller force creation early with initializeIfNecessary and learn whether that call did
 * it.
 */
package com.misarel.mx.java;

/**
 * A value that is created on first access.
 */
public interface ILazyInit<T>
{
    T get();

    /** Creates the value if it is not there yet; true when it was created by this call. */
    boolean initializeIfNecessary();
}
