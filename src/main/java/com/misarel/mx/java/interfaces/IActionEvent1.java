package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.extension.ActionRef1;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.NullArgumentException;

/**
 * An event whose callbacks take a single parameter
 * @param <T>   The single parameter this event takes
 */
public interface IActionEvent1<T> extends IScopeableEvent<Action1<T>>
{
    /**
     * Adds the specified callback that will be removed once invoked
     * @param callback  The callback to add
     */
    default void addSingleTimeCallback(Action1<T> callback)
    {
        if (callback == null)
            throw new NullArgumentException("callback");

        // The wrapper has to exist before assign because the lambda captures it to remove itself
        // from this event.
        final ActionRef1 ref = new ActionRef1<>();
        // The raw ActionRef1 hands the parameter over as Object, so it is cast back to T without a
        // check when the callback runs.
        ref.assign((Action1<Object>) param ->
        {
            // Detach before invoking so the callback runs only once
            ref.unassign();
            this.removeCallback(ref);
            callback.invoke((T)param);
        });
        this.addCallback(ref);
    }
}
