/*
 * Holds one target object and forwards reflective method calls on it to a MethodInvoker, returning
 * results as OptionalValue.
 */
package com.v3d.equalcore.internal.utils.reflect;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Calls methods of one object by reflection.
 */
public class ObjectMethodInvoker<T> {

    @NonNull
    private final T target;
    /**
     * Each instance has its own invoker, and all of its calls go to the same target.
     */
    private final MethodInvoker<T> invoker = new MethodInvoker<>();

    public ObjectMethodInvoker(@NonNull T target) {
        this.target = target;
    }

    @NonNull
    public <R> OptionalValue<R> callMethod(@NonNull String name) {
        // An empty parameter-type array selects the method that takes no arguments.
        return invoker.invokeWithArgs(target, name, new Class<?>[0]);
    }

    @NonNull
    public <R> OptionalValue<R> callMethodWithArgs(@NonNull String name, @NonNull Class<?>[] types, Object... args) {
        return invoker.invokeWithArgs(target, name, types, args);
    }

    @NonNull
    public <R> OptionalValue<R> callMethodWithKey(@NonNull String name, @NonNull String key, @NonNull Class<?>[] types, Object... args) {
        // The key is passed through unchanged, together with the name, types and arguments.
        return invoker.invokeWithKey(target, name, key, types, args);
    }
}
