/*
 * Makes disposal public: dispose() forwards to __dispose, so subclasses customize only through
 * onDisposed.
 */
package com.misarel.mx.java.miscUtil;

import com.misarel.mx.java.interfaces.IDisposable;

/**
 * An AbstractDisposable that anyone can dispose.
 */
public abstract class DisposableObject extends AbstractDisposable implements IDisposable
{
    @Override
    public final void dispose()
    {
        __dispose();
    }
}
