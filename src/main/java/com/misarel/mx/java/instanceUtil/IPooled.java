/*
 * Gives the borrower the lent instance and a check for whether the loan has ended.
 */
package com.misarel.mx.java.instanceUtil;

/**
 * An instance lent by a pool: release it to give it back, dispose it to drop it.
 */
public interface IPooled<T>
{
    boolean isInstanceReleasedOrDisposed();
    T getInstance();
    void releaseInstance();
    void disposeInstance();
}
