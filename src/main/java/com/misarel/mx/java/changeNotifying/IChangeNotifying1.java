/*
 * Uses the same forwarding scheme as the argument-free variant, but the callbacks receive the new
 * value of type T.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * Something that fires an event with its new value when it changes.
 */
public interface IChangeNotifying1<T>
{
    /**
     * Every default method calls this again, so it has to return one stable event instance.
     */
    IActionEvent1<T> getOnChangedEvent();

    default void addOnChangedEventCallback(Action1<T> callback)
    {
        getOnChangedEvent().addCallback(callback);
    }

    default void addScopedOnChangedEventCallback(IScopeHolder scope, Action1<T> callback)
    {
        // The scope is passed to the event unchanged; the event decides how the scope ends the
        // subscription.
        getOnChangedEvent().addScopedCallback(scope, callback);
    }

    default void removeOnChangedEventCallback(Action1<T> callback)
    {
        getOnChangedEvent().removeCallback(callback);
    }
}
