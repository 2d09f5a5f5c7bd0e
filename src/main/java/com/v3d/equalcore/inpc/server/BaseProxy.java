/*
 * Base proxy whose resolve() returns whatever the subclass's createDelegate() yields; subclasses
 * may keep it in delegate.
 */
package com.v3d.equalcore.inpc.server;

public abstract class BaseProxy implements ProxyImp {

    protected Object delegate;

    protected abstract Object createDelegate();

    @Override
    public Object resolve() {
        return createDelegate();
    }
}
