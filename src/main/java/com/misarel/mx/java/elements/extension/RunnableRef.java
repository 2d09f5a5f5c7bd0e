/*
 * Adapts a replaceable Action to Runnable; run does nothing while the ref is empty, so clearing
 * the ref turns later runs into no-ops.
 */
package com.misarel.mx.java.elements.extension;

import com.misarel.mx.java.elements.primitive.Action;

/**
 * A Runnable that runs the action it holds; lets a posted action post itself again.
 */
public class RunnableRef extends Ref<Action> implements Runnable
{
    @Override
    public void run()
    {
        final Action target = value();
        if (target != null) target.invoke();
    }
}
