/*
 * Gives change-notifying types their callback management for free: each default method forwards to
 * the event that getOnChangedEvent returns.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * Something that fires an event when it changes.
 */
public interface IChangeNotifying
{
    /**
     * This is called afresh on every add and remove, so it must keep returning the same event, or
     * a removal would miss its callback.
     */
    IActionEvent getOnChangedEvent();

    default void addOnChangedEventCallback(Action callback)
    {
        getOnChangedEvent().addCallback(callback);
    }

    default void addScopedOnChangedEventCallback(IScopeHolder scope, Action callback)
    {
        getOnChangedEvent().addScopedCallback(scope, callback);
    }

    default void removeOnChangedEventCallback(Action callback)
    {
        getOnChangedEvent().removeCallback(callback);
    }
}
