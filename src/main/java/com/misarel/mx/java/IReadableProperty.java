/*
 * Read-only property whose default methods all work through get() and compare with
 * ObjectOps.genericEquals. hasValue is false only when get() returns null.
 */
package com.misarel.mx.java;

public interface IReadableProperty<T> {
    T get();

    default boolean hasValue() {
        return get() != null;
    }

    default boolean valueEquals(T arg) {
        return ObjectOps.genericEquals(get(), arg);
    }

    default boolean valueNotEquals(T arg) {
        return !valueEquals(arg);
    }

    /**
     * Reads get() once, then checks arg1, arg2 and the varargs in that order, returning true on
     * the first match.
     */
    default boolean valueEqualsAny(T arg1, T arg2, T... args) {
        final T value = get();

        if (ObjectOps.genericEquals(value, arg1))
            return true;
        if (ObjectOps.genericEquals(value, arg2))
            return true;
        for (T arg : args) {
            if (ObjectOps.genericEquals(value, arg))
                return true;
        }
        return false;
    }
}
