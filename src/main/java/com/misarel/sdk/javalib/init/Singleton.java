package com.misarel.sdk.javalib.init;

import com.misarel.mx.java.elements.primitive.Func;

/**
 * Defines a class that can be initialized to fake referentiality of a previously un-instantiated class.
 * With this class, we can define a whole class behaving as an object type, without having it instantiated
 * just yet. We just hand around the Singleton container, which can be given the real object at a later time.
 */
@SuppressWarnings("unused")
public class Singleton<T> {
    private T instance;

    private Func<T> constructor;


    public Singleton() {
    }

    public Singleton(T instance) {
        this.instance = instance;
    }

    public Singleton(Func<T> constructor) {
        this.constructor = constructor;
    }

    /**
     * Builds the instance on first use. Synchronized so the constructor runs at most once across
     * callers of get.
     */
    public synchronized T get() {
        instantiate(this.constructor);
        return instance;
    }

    /**
     * Never constructs. Returns null until get or instantiate has produced an instance.
     */
    public synchronized T getInstance() {
        return instance;
    }

    public void instantiate(Func<T> constructor) {
        // Not synchronized. The passed constructor is used only while instance is null, so a null
        // result means the next call tries again.
        if (instance == null) instance = constructor.invoke();
    }
}
