/*
 * An event with no arguments; because it is itself an Action, it can be registered as a callback
 * of another event and pass each firing on to its own callbacks.
 */
package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.interfaces.IActionEvent;

/**
 * An event without arguments.
 */
public class ActionEvent extends AbstractEvent<ActionEvent, Action> implements IActionEvent, Action
{
    @Override
    public void invoke()
    {
        this.onInvoked(Action::invoke);
    }
}
