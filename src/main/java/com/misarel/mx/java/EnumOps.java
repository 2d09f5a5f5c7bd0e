/*
 * Static helpers that work on the constant array returned by getEnumConstants: position checks,
 * stepping forward or backward, a random pick, id search, uniqueness checks and lookup tables
 * keyed by a caller-supplied function. Every stepping overload goes through the private get
 * method. get adds a delta to the ordinal, optionally passes the index through IntOps.fracExc when
 * wrapping, and returns null if ArrayOps.isIndexInBoundsOf rejects the index.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;

public final class EnumOps {
    private EnumOps() {
    }

    public static <T extends Enum> boolean isLast(
            final Class<T> enumType,
            final T enumValue) {
        // Example: in an enum with 3 constants, only ordinal 2 equals length - 1.
        return enumValue.ordinal() == enumType.getEnumConstants().length - 1;
    }

    public static <T extends Enum> String tryGetName(
            @Nullable final T nullableArg,
            final String fallbackOutput) {
        return nullableArg != null
                ? nullableArg.name()
                : fallbackOutput;
    }

    public static <T extends Enum> String tryGetName(
            @Nullable final T nullableArg) {
        return tryGetName(nullableArg, "<NULL>");
    }

    public static <T extends Enum> T getFirst(final Class<T> tClass) {
        // An enum with no constants yields an empty array, so the index 0 throws
        // ArrayIndexOutOfBoundsException.
        return tClass.getEnumConstants()[0];
    }

    @Nullable
    @Deprecated
    public static <T extends Enum> T getNext(final Class<T> tClass, final T tValue) {
        // The class-taking overloads use whatever class the caller passes. The single-argument
        // overloads derive the class from the declaring class of the value.
        return get(tClass, tValue, 1, false);
    }

    @Nullable
    public static <T extends Enum> T getNext(final T tValue) {
        // For a constant with its own class body, getClass() is an anonymous subclass whose
        // getEnumConstants() is null; getDeclaringClass() avoids this.
        return get((Class<T>) tValue.getDeclaringClass(), tValue, 1, false);
    }

    @Deprecated
    public static <T extends Enum> T getNextWrapped(final Class<T> tClass, final T tValue) {
        // With wrap true, the stepped index is passed through IntOps.fracExc over the range 0 to
        // length before the bounds check.
        return get(tClass, tValue, 1, true);
    }

    public static <T extends Enum> T getNextWrapped(final T tValue) {
        return get((Class<T>) tValue.getDeclaringClass(), tValue, 1, true);
    }

    @Nullable
    @Deprecated
    public static <T extends Enum> T getPrevious(final Class<T> tClass, final T tValue) {
        // Returns null whenever the stepped index fails the bounds check, for example stepping
        // back from ordinal 0 gives -1.
        return get(tClass, tValue, -1, false);
    }

    @Nullable
    public static <T extends Enum> T getPrevious(final T tValue) {
        return get((Class<T>) tValue.getDeclaringClass(), tValue, -1, false);
    }

    @Deprecated
    public static <T extends Enum> T getPreviousWrapped(final Class<T> tClass, final T tValue) {
        return get(tClass, tValue, -1, true);
    }

    public static <T extends Enum> T getPreviousWrapped(final T tValue) {
        return get((Class<T>) tValue.getDeclaringClass(), tValue, -1, true);
    }

    @PendingTests
    public static <T extends Enum> T getRandom(final Class<T> tClass) {
        final T[] enumConstants = tClass.getEnumConstants();
        // The random int is reduced modulo the number of constants; for example, 17 with 5
        // constants picks ordinal 2.
        return enumConstants[Math.abs(RandomOps.TIME_BASED.nextInt()) % enumConstants.length];
    }

    public static <TKey, TEnum extends Enum> Hashtable<TKey, TEnum> generateLookupTableFor(
            final Class<TEnum> enumClass,
            final Func1<TEnum, TKey> enumToKeyFunc) {
        return IterableOps.generateLookupTableForValues(enumClass.getEnumConstants(), enumToKeyFunc);
    }

    public static <TKey, TEnum extends Enum> IReadableTable<TKey, TEnum> generateReadonlyLookupTableFor(
            final Class<TEnum> enumClass,
            final Func1<TEnum, TKey> enumToKeyFunc) {
        return IterableOps.generateReadonlyLookupTableForValues(enumClass.getEnumConstants(), enumToKeyFunc);
    }

    public static <T extends Enum & IHasId> T findForId(
            final Class<T> enumType,
            final int targetId) {
        // Linear scan that returns the first constant with a matching id; if no constant matches,
        // it throws IllegalArgumentException naming the type and the id.
        for (final T c : enumType.getEnumConstants()) {
            if (c.getId() == targetId)
                return c;
        }

        throw new IllegalArgumentException(
                "Did not find enum value of type '"
                + ClassOps.composeDisplayNameFor(enumType)
                + "' assigned with specified target ID (" + targetId + ").");
    }

    @PendingTests
    private static <T extends Enum> T get(final Class<T> tClass, final T tValue, final int iDelta, final boolean wrap) {
        // Example: ordinal 1 with a delta of -1 gives index 0, which is then wrapped or
        // bounds-checked.
        int i = tValue.ordinal() + iDelta;
        final T[] enumConstants = tClass.getEnumConstants();

        if (wrap) {
            i = IntOps.fracExc(i, 0, enumConstants.length);
        }

        if (!ArrayOps.isIndexInBoundsOf(enumConstants, i))
            return null;

        return enumConstants[i];
    }

    public static <T, U> void assertUnique(
            final Class<T> enumType,
            final Func1<T, U> valueFunc) {
        // Maps every constant through valueFunc and throws FailsafeException if
        // IterableOps.containsDuplicates finds repeated results; the message text still says
        // assertUniqueIDs.
        if (IterableOps.containsDuplicates(IterableOps.convert(enumType.getEnumConstants(), valueFunc)))
            throw new FailsafeException("assertUniqueIDs(...) --> FAILED (type = " + ClassOps.composeDisplayNameFor(enumType) + ")");
    }

    public static <T extends Enum<T>> EnumSet<T> toEnumSetSafe(final Class<T> enumClass, final Collection<T> enumValues) {
        // EnumSet.copyOf with an empty plain collection throws IllegalArgumentException because it
        // cannot infer the element type, so the empty case builds the set from enumClass instead.
        if (enumValues.isEmpty())
            return EnumSet.noneOf(enumClass);
        return EnumSet.copyOf(enumValues);
    }
}
