/*
 * Read-only list over a private ArrayList that only the static factories create. No member changes
 * the list after construction, and iteration goes through an unmodifiable view. The contentEquals
 * overloads reject null arguments, compare sizes first, and then compare element by element with
 * ObjectOps.genericEquals. This lets an ImmutableList be compared with another one, or with an
 * array in either argument order.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReadableList;
import com.misarel.mx.java.markerAnnotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ImmutableList<T> implements IReadableList<T> {
    private final ArrayList<T> internalInstance;

    private ImmutableList(ArrayList<T> internalInstance) {
        this.internalInstance = internalInstance;
    }

    public static <T> ImmutableList<T> newEmpty() {
        return new ImmutableList<>(new ArrayList<>());
    }

    public static <T> ImmutableList<T> fromCopyOf(T[] arg) {
        return new ImmutableList<>(ArrayOps.toArrayList(arg));
    }

    /**
     * Requires at least one element, and arg0 is always stored first, so fromVarArgs(x) yields
     * [x]; use newEmpty for an empty list.
     */
    public static <T> ImmutableList<T> fromVarArgs(T arg0, T... argsNext) {
        final ArrayList<T> output = new ArrayList<>();

        output.add(arg0);
        for (T arg : argsNext) {
            output.add(arg);
        }

        return new ImmutableList<>(output);
    }

    public static <T> ImmutableList<T> fromIterable(Iterable<T> arg) {
        return new ImmutableList<>(IterableOps.toArrayList(arg));
    }

    public static <T> boolean contentEquals(
            @NonNull final ImmutableList<T> a,
            @NonNull final ImmutableList<T> b) {
        if (a == null)
            throw new NullArgumentException("a");
        if (b == null)
            throw new NullArgumentException("b");
        // The identity shortcut runs only after both null checks, so a null argument still throws.
        if (a == b)
            return true;
        // Example: [1, 2] against [1, 2, 3] returns false without comparing any element.
        if (a.size() != b.size())
            return false;
        // Stops at the first index where genericEquals fails.
        for (int i = 0; i < a.size(); ++i) {
            if (!ObjectOps.genericEquals(a.get(i), b.get(i)))
                return false;
        }
        return true;
    }

    public static <T> boolean contentEquals(
            @NonNull final ImmutableList<T> a,
            @NonNull final T[] b) {
        if (a == null)
            throw new NullArgumentException("a");
        if (b == null)
            throw new NullArgumentException("b");
        // The array forms have no identity shortcut; each one goes straight to the length and
        // element comparison.
        if (a.size() != b.length)
            return false;
        for (int i = 0; i < a.size(); ++i) {
            if (!ObjectOps.genericEquals(a.get(i), b[i]))
                return false;
        }
        return true;
    }

    public static <T> boolean contentEquals(
            @NonNull final T[] a,
            @NonNull final ImmutableList<T> b) {
        if (a == null)
            throw new NullArgumentException("a");
        if (b == null)
            throw new NullArgumentException("b");
        if (a.length != b.size())
            return false;
        for (int i = 0; i < a.length; ++i) {
            if (!ObjectOps.genericEquals(a[i], b.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public int size() {
        return internalInstance.size();
    }

    @Override
    public T get(int index) {
        // An index outside 0 to size - 1 throws IndexOutOfBoundsException from the backing
        // ArrayList.
        return internalInstance.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        // Wrapped so that calling remove on the returned iterator throws
        // UnsupportedOperationException instead of changing the backing list.
        return Collections.unmodifiableList(internalInstance).iterator();
    }
}
