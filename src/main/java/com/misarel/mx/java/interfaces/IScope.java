package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.AssertionFailureException;

/**
 * A scope that can be destroyed and notifies registered callbacks when it is
 */
public interface IScope
{
    /**
     * Adds the specified callback to the OnDestroyedEvent of the scope
     * @param callback  The callback to add
     */
    default void addOnDestroyedEventCallback(Action callback)
    {
        // All three callback helpers forward to the event returned by getOnDestroyedEvent, so they
        // act on whatever event that currently returns.
        this.getOnDestroyedEvent().addCallback(callback);
    }

    /**
     * Adds the specified callback to the OnDestroyedEvent of the scope, scoped to the specified scope holder
     * @param scope     The scope holding the callback
     * @param callback  The callback to add
     */
    default void addScopedOnDestroyedEventCallback(IScopeHolder scope, Action callback)
    {
        // Scoped registration is tied to the given holder; how that ties the lifetime to the
        // holder is handled by the event's addScopedCallback.
        this.getOnDestroyedEvent().addScopedCallback(scope, callback);
    }

    /**
     * Removes the Action from the scope's OnDestroyedEvent
     * @param callback  The callback to remove
     */
    default void removeOnDestroyedEventCallback(Action callback)
    {
        this.getOnDestroyedEvent().removeCallback(callback);
    }

    /**
     * The DisplayName component of the associated scope
     */
    IReadableDisplayName getDisplayName();

    /**
     * Gets a boolean value indicating if the destroying procedure is currently under way
     */
    boolean __isDestroyInProgress();

    /**
     * Gets a boolean value indicating if the destroying procedure is complete at the time of calling
     */
    boolean __isDestroyed();

    /**
     * Invoked when the scope is destroyed
     */
    IActionEvent getOnDestroyedEvent();

    /**
     * Asserts that the associated scope has not been destroyed
     */
    default void _assertIsNotDestroyed()
    {
        // This only fails once destruction is complete. While __isDestroyInProgress is true, it
        // still passes.
        if (__isDestroyed())
            throw new AssertionFailureException("__isDestroyed()");
    }
}
