/*
 * Initializes instances in one hook, with helpers that run it on a given or newly created object
 * and return that same object.
 */
package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.ClassOps;

/**
 * Sets up a freshly created instance.
 */
public interface Initializer<T>
{
    void onInitialize(T instance);

    /** Runs onInitialize on the instance and returns it. */
    default <U extends T> U initialize(U instance)
    {
        // The hook runs on the argument itself, and the same reference is returned as U, so a
        // narrower subtype survives the call.
        onInitialize(instance);
        return instance;
    }

    /** Creates an instance of the type through its no-argument constructor and initializes it. */
    default T initializeNewInstance(Class<? extends T> type)
    {
        return initialize(ClassOps.newInstanceOf(type));
    }
}
