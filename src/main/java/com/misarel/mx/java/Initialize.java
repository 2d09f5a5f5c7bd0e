/*
 * Creates an object by its class and runs a set-up callback on it first.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;

public final class Initialize
{
    private Initialize() {}

    /** Creates an instance through the type's public no-argument constructor and sets it up. */
    public static <T> T newInstanceOf(Class<T> type, Action1<T> initializer)
    {
        final T instance = ClassOps.newInstanceOf(type);
        // If the initializer throws, the exception propagates and the new instance is lost.
        initializer.invoke(instance);
        return instance;
    }
}
