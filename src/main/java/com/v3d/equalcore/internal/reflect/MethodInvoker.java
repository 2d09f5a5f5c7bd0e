/*
 * Resolves methods through a per-key cache and calls them, turning every failure into an empty
 * OptionalValue. All public entry points end in call, which uses find on first use, stores the
 * method or the MISSING marker, and then invokes it. Instance and static lookups share one
 * concurrent cache, so their keys must differ.
 */
package com.v3d.equalcore.internal.reflect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.utils.OptionalValue;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls hidden or version-dependent methods by reflection. Each method is looked up once and kept
 * under its key; a method that doesn't exist is remembered as missing. A failed call gives an empty
 * value.
 *
 * @param <T> the type of the objects called
 */
public class MethodInvoker<T> {

    /**
     * Stands for a method that was not found, since a concurrent map cannot hold null; it is
     * compared by identity and never invoked.
     */
    private static final Method MISSING;

    static {
        try {
            MISSING = Object.class.getMethod("toString");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<String, Method> methods = new ConcurrentHashMap<>();

    /**
     * The raw outcome of a call.
     */
    public static final class Result {
        @Nullable
        private final Object result;

        Result(@Nullable Object result) {
            this.result = result;
        }

        @Nullable
        public Object getResult() {
            return result;
        }
    }

    @NonNull
    public Result invoke(@NonNull T target, @NonNull String name) {
        OptionalValue<Object> value = invokeWithArgs(target, name, new Class<?>[0]);
        // A missing method, a failed call and a null return all give a Result holding null.
        return new Result(value.isPresent() ? value.getValue() : null);
    }

    @NonNull
    public <R> OptionalValue<R> invokeWithArgs(@NonNull T target, @NonNull String name, @NonNull Class<?>[] types, Object... args) {
        // The default key is the name plus the parameter count, so "getFoo" with two types is
        // cached as "getFoo2"; overloads with the same count share one entry unless invokeWithKey
        // separates them.
        return invokeWithKey(target, name, name + types.length, types, args);
    }

    @NonNull
    public <R> OptionalValue<R> invokeWithKey(@NonNull T target, @NonNull String name, @NonNull String key, @NonNull Class<?>[] types, Object... args) {
        return call(target.getClass(), target, name, key, types, args);
    }

    @NonNull
    public <R> OptionalValue<R> invokeStatic(@NonNull Class<?> clazz, @NonNull String name) {
        // Static lookups with no arguments are keyed by the bare name, unlike instance ones.
        return invokeStaticWithKey(clazz, name, name, new Class<?>[0]);
    }

    @NonNull
    public <R> OptionalValue<R> invokeStaticWithKey(@NonNull Class<?> clazz, @NonNull String name, @NonNull String key, @NonNull Class<?>[] types, Object... args) {
        return call(clazz, null, name, key, types, args);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private <R> OptionalValue<R> call(@NonNull Class<?> clazz, @Nullable Object target, @NonNull String name, @NonNull String key, @NonNull Class<?>[] types, Object[] args) {
        Method method = methods.get(key);
        if (method == null) {
            method = find(clazz, name, types);
            // A missing method is cached too, so the lookup is not repeated on later calls.
            methods.put(key, method);
        }
        if (method == MISSING) {
            return new OptionalValue<>();
        }
        try {
            return new OptionalValue<>((R) method.invoke(target, args));
        } catch (Exception | LinkageError e) {
            return new OptionalValue<>();
        }
    }

    /**
     * The method with the given parameter types, or with their primitive forms.
     */
    @NonNull
    private static Method find(@NonNull Class<?> clazz, @NonNull String name, @NonNull Class<?>[] types) {
        Class<?>[] primitives = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) {
            primitives[i] = toPrimitive(types[i]);
        }
        // Tries the types as given, then all of them converted together, so Integer and Long
        // become int and long; a mix of boxed and primitive types is never tried.
        for (Class<?>[] candidate : new Class<?>[][]{types, primitives}) {
            try {
                Method method = clazz.getMethod(name, candidate);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | SecurityException ignored) {
                // try the next form
            }
        }
        return MISSING;
    }

    @NonNull
    private static Class<?> toPrimitive(@NonNull Class<?> type) {
        if (type == Integer.class) {
            return int.class;
        } else if (type == Long.class) {
            return long.class;
        } else if (type == Boolean.class) {
            return boolean.class;
        }
        // Any other type, such as String, is used as it is.
        return type;
    }
}
