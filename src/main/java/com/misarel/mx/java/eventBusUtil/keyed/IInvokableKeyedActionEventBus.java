/*
 * Puts a key in front of the type routing: every operation takes the key first, so registrations
 * and invocations apply to that key's bus.
 */
package com.misarel.mx.java.eventBusUtil.keyed;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * An event bus per key; within a key, callbacks subscribe by argument type.
 */
public interface IInvokableKeyedActionEventBus<TKey, TArgBase>
{
    <T extends TArgBase> void addCallback(TKey key, Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void addCallbackRemovedOn(IEvent<Action> removalEvent, TKey key, Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void addScopedCallback(IScopeHolder scope, TKey key, Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void removeCallback(TKey key, Class<T> argType, Action1<T> callback);
    /**
     * Unlike invokeImplicit, this takes the type as a parameter, and usedArg is typed only as
     * Object, so it is not checked against that type at compile time.
     */
    void invokeExplicit(TKey key, Class<? extends TArgBase> argType, Object usedArg);
    <TArg extends TArgBase> void invokeImplicit(TKey key, TArg usedArg);
}
