/*
 * Defers creating the real property until first use. Every get, set and event access goes through
 * internalInstance, whose LazyInit calls the subclass's onInitialize on demand and then forwards
 * to the property it returned. Subclasses supply only onInitialize, and initializeIfNecessary lets
 * callers trigger creation early.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.ILazyInit;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.interfaces.IActionEvent1;

@SuppressWarnings("unused")
public abstract class LazyInitChangeNotifyingProperty<T> implements ILazyInit<T>, IChangeNotifyingProperty<T>
{
    /**
     * An anonymous LazyInit that bridges to the outer class's abstract onInitialize, so the
     * subclass override decides what gets built.
     */
    private final LazyInit<IChangeNotifyingProperty<T>> internalInstance = new LazyInit<IChangeNotifyingProperty<T>>()
    {
        @Override
        protected IChangeNotifyingProperty<T> onInitialize()
        {
            return LazyInitChangeNotifyingProperty.this.onInitialize();
        }
    };

    @Override
    public final T get()
    {
        return internalInstance.get().get();
    }

    @Override
    public final void set( final T value )
    {
        internalInstance.get().set( value );
    }

    @Override
    @Deprecated
    public final IActionEvent1<T> getOnChangedEvent()
    {
        return internalInstance.get().getOnChangedEvent();
    }

    @Override
    public final boolean initializeIfNecessary()
    {
        return internalInstance.initializeIfNecessary();
    }

    /**
     * Must return the property that all later get, set and event calls are forwarded to.
     */
    protected abstract IChangeNotifyingProperty<T> onInitialize();
}
