/*
 * The one-argument form of ActionRef: the target can be swapped or cleared after the ref is handed
 * out.
 */
package com.misarel.mx.java.elements.extension;

import com.misarel.mx.java.elements.primitive.Action1;

/**
 * An Action1 that hands each call on to the action it holds. Does nothing while nothing is
 * assigned.
 */
public class ActionRef1<T> extends Ref<Action1<T>> implements Action1<T>
{
    @Override
    public void invoke(T arg)
    {
        // A single read keeps the null check and the call on the same target; the argument is
        // passed on unchanged.
        final Action1<T> target = value();
        if (target != null) target.invoke(arg);
    }
}
