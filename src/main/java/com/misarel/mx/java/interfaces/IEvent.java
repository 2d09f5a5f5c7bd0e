/*
 * Manages callback subscriptions on an event; the double-underscore members expose the event's
 * display name and whether it has been disposed.
 */
package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.primitive.Action;

/**
 * An event that callbacks of type TCallback subscribe to.
 */
public interface IEvent<TCallback>
{
    IReadableDisplayName __getDisplayName();
    boolean __isDisposed();

    void addCallback(TCallback callback);
    /** The callback is removed again when removalEvent fires. */
    void addCallbackRemovedOn(IEvent<Action> removalEvent, TCallback callback);
    void removeCallback(TCallback callback);
}
