/*
 * Offers the same registration methods as a single event, each with an added key that picks the
 * event.
 */
package com.misarel.mx.java.eventUtil.keyed;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * One event per key; callbacks subscribe to the event of a key.
 */
public interface IKeyedEvent<TKey, TCallback>
{
    void addCallback(TKey key, TCallback callback);
    /**
     * The removal event is an argument-free event, given as an IEvent of Action.
     */
    void addCallbackRemovedOn(IEvent<Action> removalEvent, TKey key, TCallback callback);
    void addScopedCallback(IScopeHolder scope, TKey key, TCallback callback);
    /**
     * Removal needs the same key that was used when the callback was added.
     */
    void removeCallback(TKey key, TCallback callback);
}
