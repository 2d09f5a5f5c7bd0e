/*
 * An event with two arguments; the lambda captures both and delivers them unchanged to every
 * callback.
 */
package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.interfaces.IActionEvent2;

/**
 * An event with two arguments.
 */
public class ActionEvent2<T1, T2> extends AbstractEvent<ActionEvent2<T1, T2>, Action2<T1, T2>> implements IActionEvent2<T1, T2>
{
    public void invoke(final T1 arg1, final T2 arg2)
    {
        // The arguments are also passed to onInvoked, in the same order.
        this.onInvoked(callback -> callback.invoke(arg1, arg2), arg1, arg2);
    }
}
