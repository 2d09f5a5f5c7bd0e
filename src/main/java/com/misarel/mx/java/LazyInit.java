/*
 * Caches the value a subclass's onInitialize produces on the first get or initializeIfNecessary.
 * reset and dispose clear the cache. isInitialized is set before onInitialize runs and rolled back
 * if it throws, so a failed initialization is retried on the next call. After dispose, every
 * public method except dispose throws InvalidPostDisposalOperationException.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;

/**
 A lazy initialization provider.
 */
public abstract class LazyInit<T> implements ILazyInit<T>, IDisposable
{
    
    // Accounting values:
    
    private boolean isDisposed;
    private boolean isInitialized;
    
    // Held values:
    
    private T cachedValue;
    
    // Callbacks:
    
    private Action1<T> onPostInitCallback;
    
    
    
    /**
     * Lets a caller supply the initializer as a function instead of subclassing. A null function
     * is rejected here rather than at first get.
     */
    public static <T>
    LazyInit<T> newInstanceWithInitFunc(Func<T> initializationFunc)
    {
        if (initializationFunc == null)
        {
            throw new NullArgumentException("initializationFunc");
        }
        
        return new LazyInit<T>()
        {
            @Override
            protected T onInitialize()
            {
                return initializationFunc.invoke();
            }
        };
    }
    
    
    final @Override
    public T get()
    {
        _assertNotDisposed();
        initializeIfNecessary();
        
        // May be null when onInitialize returned null; that still counts as initialized.
        return cachedValue;
    }
    
    final public boolean isInitialized()
    {
        _assertNotDisposed();
        return isInitialized;
    }
    
    
    public void setOnPostInitCallback(Action1<T> onPostInitCallback)
    {
        _assertNotDisposed();
        // Passing null removes the callback, since it is invoked through ActionOps.invokeNullSafe.
        this.onPostInitCallback = onPostInitCallback;
    }
    
    
    final @Override
    public boolean initializeIfNecessary()
    {
        _assertNotDisposed();
        
        if (isInitialized)
        {
            return false;
        }
        else
        {
            isInitialized = true;
            
            try
            {
                cachedValue = onInitialize();
            }
            catch (RuntimeException | Error e)
            {
                // Rolling back the flag lets a later get retry initialization instead of returning
                // an unset cachedValue.
                isInitialized = false;
                throw e;
            }
            
            // Runs only after a successful initialization, once per initialization, including the
            // one done by reinitialize.
            ActionOps.invokeNullSafe(onPostInitCallback, cachedValue);
            
            return true;
        }
    }
    
    
    
    final public boolean reset()
    {
        _assertNotDisposed();
        
        if (!isInitialized)
        {
            return false;
        }
        else
        {
            isInitialized = false;
            cachedValue = null;
            // reset calls only onAfterReset. onBeforeReset with the old value is called only by
            // dispose.
            onAfterReset();
            
            return true;
        }
    }
    
    final public void reinitialize()
    {
        // On an instance that was never initialized, reset returns false and this simply
        // initializes.
        reset();
        initializeIfNecessary();
    }
    
    
    final @Override
    public void dispose()
    {
        if (isDisposed)
        {
            return;
        }
        
        isDisposed = true;
        
        boolean wasInitialized = isInitialized;
        // The flag is cleared before the hooks run, so the instance already reads as uninitialized
        // inside them.
        isInitialized = false;
        
        if (wasInitialized)
        {
            onBeforeReset(cachedValue);
        }
        
        cachedValue = null;
        
        if (wasInitialized)
        {
            onAfterReset();
        }
        
        // onDisposed runs on the first dispose even if the value was never initialized. Later
        // calls return early.
        onDisposed();
    }
    
    
    private void _assertNotDisposed()
    {
        if (isDisposed)
        {
            throw new InvalidPostDisposalOperationException();
        }
    }
    
    
    
    // Callbacks:
    
    protected void onAfterReset() {}
    protected void onBeforeReset(T clearedValue) {}
    protected void onDisposed() {}
    
    protected abstract T onInitialize();
    
    
    
}
