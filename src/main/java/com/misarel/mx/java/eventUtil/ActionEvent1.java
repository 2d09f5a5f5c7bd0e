/*
 * An event with one argument; every callback gets the same argument, and as an Action1 the event
 * can itself serve as a callback.
 */
package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.interfaces.IActionEvent1;

/**
 * An event with one argument.
 */
public class ActionEvent1<T> extends AbstractEvent<ActionEvent1<T>, Action1<T>> implements IActionEvent1<T>, Action1<T>
{
    @Override
    public void invoke(final T arg)
    {
        this.onInvoked(callback -> callback.invoke(arg), arg);
    }
}
