/*
 * Static boolean helpers. They cover equality through ObjectOps, flipping a boolean property,
 * case-insensitive parsing of "true" and "false", and short-circuit predicate checks over an
 * iterable.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class BoolOps {
    private BoolOps() {}

    public static boolean equals(Boolean a, Boolean b) { return ObjectOps.genericEquals(a, b); }

    /** Negates the current value of the specified boolean property. */
    public static void toggle(IProperty<Boolean> property) {
        // The property must already hold a non-null value, because negation unboxes it and a null
        // would throw NullPointerException.
        property.set(!property.get());
    }

    public @Nullable @PendingTests static Boolean tryParseFrom(String source) {
        if (source == null) return null;

        // Lower-casing lets "TRUE" or "False" match, but spaces are not trimmed, so " true" falls
        // through to the default and yields null.
        switch (source.toLowerCase()) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            default: return null;
        }
    }

    public static <T> boolean areAllTrue(
            Iterable<T> args,
            Func1<T, Boolean> predicate) {

        if (predicate == null) throw new NullArgumentException("predicate");
        // Stops at the first element the predicate rejects, so an empty iterable returns true.
        for (T a : args) { if (!predicate.invoke(a)) return false; }
        return true;
    }

    public static <T> boolean isAnyFalse(
            Iterable<T> args,
            Func1<T, Boolean> predicate) {

        if (predicate == null) throw new NullArgumentException("predicate");
        // Mirror of areAllTrue: an empty iterable returns false.
        for (T a : args) { if (!predicate.invoke(a)) return true; }
        return false;
    }
}
