/*
 * Places a replaceable target between an Action's caller and the code that runs.
 */
package com.misarel.mx.java.elements.extension;

import com.misarel.mx.java.elements.primitive.Action;

/**
 * An action that hands each call on to the action it holds; a lambda can capture the ref and so
 * refer to itself. Does nothing while nothing is assigned.
 */
public class ActionRef extends Ref<Action> implements Action
{
    @Override
    public void invoke()
    {
        // The target is read once into a local, so the null check and the call use the same target
        // even if the ref is reassigned in between.
        final Action target = value();
        if (target != null) target.invoke();
    }
}
