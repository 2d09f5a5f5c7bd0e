/*
 * Tracks one-time disposal in a private flag; subclasses read it through __isDisposed or fail fast
 * with _assertNotDisposed.
 */
package com.misarel.mx.java.miscUtil;

import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;

/**
 * Base of objects that are disposed once: __dispose() runs onDisposed() the first time only.
 */
public abstract class AbstractDisposable
{
    private boolean isDisposed;

    protected final void __dispose()
    {
        if (isDisposed) return;
        // The flag is set before the hook, so a call made from inside onDisposed returns early.
        isDisposed = true;
        onDisposed();
    }

    protected final boolean __isDisposed()
    {
        return isDisposed;
    }

    protected final void _assertNotDisposed()
    {
        if (isDisposed) throw new InvalidPostDisposalOperationException();
    }

    protected void onDisposed() {}
}
