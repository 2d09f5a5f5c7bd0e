/*
 * Resolves a class by name at each call and invokes one of its static methods by reflection, with
 * a single int or long argument. A class that cannot be found yields an empty OptionalValue
 * instead of an exception.
 */
package com.v3d.equalcore.internal.utils.reflect;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.reflect.MethodInvoker;
import com.v3d.equalcore.internal.utils.OptionalValue;

/**
 * Calls static methods of a class, named by its name, by reflection. An unknown class gives empty
 * values.
 */
public class StaticMethodInvoker {

    @NonNull
    private final String className;
    private final MethodInvoker<Object> invoker = new MethodInvoker<>();

    public StaticMethodInvoker(@NonNull String className) {
        this.className = className;
    }

    @NonNull
    public OptionalValue<int[]> invokeIntArray(@NonNull String name, int arg) {
        // The int.class type selects the overload with a primitive int parameter, and the argument
        // is boxed to reach it.
        return invoke(name, "int", int.class, arg);
    }

    @NonNull
    public OptionalValue<long[]> invokeLongArray(@NonNull String name, long arg) {
        // The "long" suffix gives a key different from the int variant for the same method name.
        return invoke(name, "long", long.class, arg);
    }

    @NonNull
    private <R> OptionalValue<R> invoke(@NonNull String name, @NonNull String key, @NonNull Class<?> type, Object arg) {
        try {
            // The key is the method name with the type suffix appended, for example name "m" gives
            // "mint" or "mlong".
            return invoker.invokeStaticWithKey(Class.forName(className), name, name + key, new Class<?>[]{type}, arg);
        } catch (ClassNotFoundException e) {
            // Only a missing class is caught here; any other outcome comes from the invoker.
            return new OptionalValue<>();
        }
    }
}
