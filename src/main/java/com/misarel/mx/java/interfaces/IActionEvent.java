package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.extension.ActionRef;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.NullArgumentException;

/**
 * An event whose callbacks take no parameters
 */
public interface IActionEvent extends IScopeableEvent<Action>
{
    /**
     * Adds the specified callback that will be removed once invoked
     * @param callback  The callback to add
     */
    default void addSingleTimeCallback(Action callback)
    {
        // The check runs at registration, so a null callback fails here rather than when the event
        // fires.
        if (callback == null)
            throw new NullArgumentException("callback");

        // The wrapper has to exist before assign because the lambda captures it to unregister
        // itself. The event holds the wrapper, not the caller's callback.
        final ActionRef ref = new ActionRef();
        ref.assign(() ->
        {
            // Detach before invoking so the callback runs only once
            ref.unassign();
            this.removeCallback(ref);
            callback.invoke();
        });
        this.addCallback(ref);
    }
}
