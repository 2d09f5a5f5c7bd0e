/*
 * Static array helpers for reflective typed allocation, copying with leading or trailing elements
 * added, converting elements, turning arrays into collections or strings, and searching. Most
 * builders allocate through newInstanceOf, so the result gets the given or source component type,
 * and then fill it with copyFrom. copyFrom's last parameter is a count of source elements starting
 * at index 0.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class ArrayOps {

    private ArrayOps() {}

    /**
     * A generic T[] cannot be created with new, so Array.newInstance builds one whose runtime
     * component type is clazz.
     */
    public static <T> T[] newInstanceOf(Class<T> clazz, int size) {
        //noinspection unchecked
        return (T[]) Array.newInstance(clazz, size);
    }

    public static <T> T[] copyOf(T[] instance) {
        return Arrays.copyOf(instance, instance.length);
    }

    /**
     * Copies the half-open range from iStart up to iEnd; iStart 1 and iEnd 4 give three elements.
     * The result keeps original's runtime component type, and iEnd below iStart produces a
     * negative size and throws.
     */
    @PendingTests
    public static <T> T[] copyOfRangeOf(T[] original, int iStart, int iEnd) {
        T[] newArray = newInstanceOf((Class<T>) original.getClass().getComponentType(), iEnd - iStart);

        System.arraycopy(original, iStart, newArray, 0, iEnd - iStart);

        return newArray;
    }

    /**
     * The result has length otherElements.length + 1, with arg1 at index 0 and the rest shifted by
     * one.
     */
    public static <T> T[] prependOf(Class<T> arrayClass, T arg1, T... otherElements) {
        T[] newArray = newInstanceOf(arrayClass, otherElements.length + 1);

        newArray[0] = arg1;
        copyFrom(otherElements, newArray, 1);

        return newArray;
    }

    /**
     * Returns a new array composed from the provided newLeadingElement with its remaining elements
     * being derived from a copy of initialArray.
     *
     * @param initialArray The values to copy.
     * @param newLeadingElement New element to copy and lead the returned array.
     * @param additionalNewLeadingElements Additional elements, if desired.
     * @param <T> The elements' type.
     *
     * @return Copied array.
     */
    @PendingTests
    public static <T> T[] prependToCopy(
            T[] initialArray,
            @Nullable T newLeadingElement,
            @Nullable T... additionalNewLeadingElements)
    {
        {
            if (initialArray == null) throw new NullArgumentException("initialArray");
        }

        // The component type comes from the runtime array, so the copy has the same array type as
        // initialArray even if it is seen as Object[].
        Class initialArrayType = initialArray.getClass();
        Class<T> initialArrayClassType = initialArrayType.getComponentType();

        // For example, an initial length of 3 with one additional element gives 1 + 1 + 3 = 5:
        // newLeadingElement at 0, the additional element at 1, and the initial elements from 2.
        T[] newArray = newInstanceOf(initialArrayClassType,
                1
                + (additionalNewLeadingElements != null ? additionalNewLeadingElements.length : 0)
                + initialArray.length
        );

        newArray[0] = newLeadingElement;
        // A null varargs array counts as zero additional elements, so the initial elements then
        // start at index 1.
        if (additionalNewLeadingElements != null) copyFrom(additionalNewLeadingElements, newArray, 1);
        copyFrom(initialArray, newArray, 1 + (additionalNewLeadingElements != null ? additionalNewLeadingElements.length : 0));

        return newArray;
    }

    /** @return A new array containing the elements of initialArray and then those of newTrailingElements. */
    @PendingTests
    public static <T> T[] appendToCopy(T[] initialArray, T... newTrailingElements) {
        if (initialArray == null) throw new NullArgumentException("initialArray");
        if (newTrailingElements == null) throw new NullArgumentException("newTrailingElements");

        // The result uses initialArray's component type, so a trailing element not storable in it
        // throws ArrayStoreException.
        T[] newArray = newInstanceOf(
                (Class<T>) initialArray.getClass().getComponentType(),
                initialArray.length + newTrailingElements.length
        );

        copyFrom(initialArray, newArray, 0);
        copyFrom(newTrailingElements, newArray, initialArray.length);

        return newArray;
    }

    public static <T, U> U[] convertTo(Class<U> arrayType, T[] originalArray, Func1<T, U> conversionFunc) {
        U[] newArray = newInstanceOf(arrayType, originalArray.length);

        for(int i = 0; i < originalArray.length; ++i) {
            newArray[i] = conversionFunc.invoke(originalArray[i]);
        }

        return newArray;
    }

    /**
     * Indices follow the collection's iteration order.
     */
    public static <T, U> U[] convertTo(Class<U> arrayType, Collection<T> originalCollection, Func1<T, U> conversionFunc) {
        U[] newArray = newInstanceOf(arrayType, originalCollection.size());

        int i = 0;
        for (T originalValue : originalCollection) {
            newArray[i] = conversionFunc.invoke(originalValue);
            ++i;
        }

        return newArray;
    }

    public static <TElement, TCollection extends Collection<TElement>> TCollection toCollection(
            TElement[] _this,
            Class<TCollection> collectionClass)
    {
        // The collection comes from ClassOps.newInstanceOf, and elements are added in array order.
        TCollection collection = ClassOps.newInstanceOf(collectionClass);

        for (TElement element : _this) {
            collection.add(element);
        }

        return collection;
    }

    /** Returns an ArrayList containing the elements of this array. */
    public static <T> ArrayList<T> toArrayList(T[] _this) {
        ArrayList<T> result = new ArrayList<>();
        for (T element : _this) {
            result.add(element);
        }
        return result;
    }

    /**
     * iDestStop is the number of elements copied from src starting at index 0, not an end index in
     * dest. With iDestStart 2 and iDestStop 3, src[0..2] go to dest[2..4].
     */
    public static <T> void copyFrom(T[] src, T[] dest, int iDestStart, int iDestStop) {
        for (int i = 0; i < iDestStop; ++i) {
            dest[iDestStart + i] = src[i];
        }
    }

    public static <T> void copyFrom(T[] src, T[] dest, int iDestStart) {
        copyFrom(src, dest, iDestStart, src.length);
    }

    /**
     * Elements are joined with newlines and no trailing newline; an empty array gives "".
     */
    public static <T> String toMultiLineString(T[] _this) {
        String result = "";
        for (int i = 0; i < _this.length; i++) {
            if (i > 0) result += "\n";
            result += _this[i].toString();
        }
        return result;
    }

    public static <T> String toMultiLineString(T[] _this, Func1<T, String> delegatedGetString) {
        String result = "";
        for (int i = 0; i < _this.length; i++) {
            if (i > 0) result += "\n";
            result += delegatedGetString.invoke(_this[i]);
        }
        return result;
    }

    /**
     * An empty array leaves the result null, not an empty string; ["a","b"] with "," gives "a,b".
     */
    public static <T> String elementsToStringSeparatedBy(String separator, T[] array, Func1<T, String> toStringFunc) {
        String result = null;
        boolean bHasProcessedFirst = false;
        for (T element : array) {
            if (bHasProcessedFirst) {
                result += separator + toStringFunc.invoke(element);
            }
            else {
                result = toStringFunc.invoke(element);
                bHasProcessedFirst = true;
            }
        }
        return result;
    }

    public static <T> String elementsToStringSeparatedBy(String separator, T[] array) {
        return elementsToStringSeparatedBy(separator, array, new Func1<T, String >() {
            @Override
            public String invoke(T element) { return element.toString(); }
        });
    }

    @PendingTests
    public static <T> boolean isIndexInBoundsOf(T[] _this, int index) {
        if (index < 0) return false;
        if (index >= _this.length) return false;
        return true;
    }

    /** @return True if arg is found via Object::equals. */
    public static <T> boolean containsRefIn(T[] _this, T arg) {
        for (int i = 0; i < _this.length; i++) {
            if (arg.equals(_this[i])) return true;
        }
        return false;
    }

    public static <T> boolean containsValueIn(T[] _this, T arg) {
        for (int i = 0; i < _this.length; i++) {
            if (arg == _this[i]) return true;
        }
        return false;
    }

    /**
     * A null array reports false instead of throwing.
     */
    public static <T> boolean containsRefInNullable(@Nullable T[] _this, T arg) {
        return (_this != null) && containsRefIn(_this, arg);
    }

    public static <T> boolean containsValueInNullable(@Nullable T[] _this, T arg) {
        return (_this != null) && containsValueIn(_this, arg);
    }

    public static <T, U> U[] convert(T[] input, Class<U> outputClass, Func1<T, U> conversionFunc) {
        U[] output = newInstanceOf(outputClass, input.length);

        for (int i = 0; i < input.length; ++i) {
            output[i] = conversionFunc.invoke(input[i]);
        }

        return output;
    }

    public static <T> String[] toStringArray(T[] input, Func1<T, String> toStringFunc) {
        return convert(input, String.class, toStringFunc);
    }

    public static <T> String[] toStringArray(T[] input) {
        return convert(input, String.class, new Func1<T, String>() {
            @Override
            public String invoke(T arg) { return arg.toString(); }
        });
    }

    /**
     * The target must be non-null; elements are compared in order with ObjectOps.genericEquals.
     */
    public static <T> boolean contains(
            @NonNull
            T target,
            T[] subject)
    {
        if (target == null) throw new NullArgumentException("target");

        for (int i = 0; i < subject.length; ++i) {
            if (ObjectOps.genericEquals(subject[i], target)) return true;
        }

        return false;
    }

    /**
     * Returns the boxed index of the first match, or null when nothing matches.
     */
    @Nullable
    public static <T> Integer firstIndexOf(
            @NonNull
            T target,
            T[] subject)
    {
        if (target == null) throw new NullArgumentException("target");

        for (int i = 0; i < subject.length; ++i) {
            if (ObjectOps.genericEquals(subject[i], target)) return i;
        }

        return null;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T getLastFrom(T[] arg) { return arg[arg.length - 1]; }

    public static <T> void swapElementsFrom(T[] array, int i0, int i1) {
        T swap = array[i0];
        array[i0] = array[i1];
        array[i1] = swap;
    }

    public static <T> boolean contentEquals(
            @NonNull
            T[] a,
            @NonNull
            T[] b)
    {
        if (a == null) throw new NullArgumentException("a");
        if (b == null) throw new NullArgumentException("b");

        // The same reference short-circuits to true; otherwise lengths are compared and then
        // elements, pair by pair in index order.
        if (a == b) return true;

        if (a.length != b.length) return false;

        for (int iElement = 0; iElement < a.length; iElement++) {
            T eA = a[iElement];
            T eB = b[iElement];

            if (ObjectOps.genericEquals(eA, eB) == false) return false;
        }

        return true;
    }

    /**
     * Returns the varargs array itself without copying it.
     */
    public static <T> T[] newFromVarArgs(T...args) {
        return args;
    }
}
