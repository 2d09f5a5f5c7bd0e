/*
 * Routes arguments to callbacks by class: each callback registers under an argument type, and
 * invoking delivers the argument to the callbacks of that type.
 */
package com.misarel.mx.java.eventBusUtil;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * An event bus whose callbacks subscribe by argument type; invoking with an argument reaches the
 * callbacks of its type.
 */
public interface IInvokableActionEventBus<TArgBase>
{
    <T extends TArgBase> void addCallback(Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void addCallbackRemovedOn(IEvent<Action> removalEvent, Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void addScopedCallback(IScopeHolder scope, Class<T> argType, Action1<T> callback);
    <T extends TArgBase> void removeCallback(Class<T> argType, Action1<T> callback);
    /**
     * The type is given as a parameter rather than read from usedArg, and usedArg is typed only as
     * Object, so the compiler does not check that the two match.
     */
    void invoke(Class<? extends TArgBase> argType, Object usedArg);
    <T extends TArgBase> void invokeImplicit(T usedArg);
}
