/*
 * Walks an Iterable once to copy it into a new ArrayList, HashSet, LinkedList, Hashtable or
 * string, to search it with a predicate, or to count it. Array overloads reach the same logic
 * through ArrayOps or CollectionOps. The nested interfaces form a fluent query chain: from, then
 * where, then an order method, then select. One mutable QueryImpl backs every stage. It only
 * records the source, predicate and comparator, and does the filtering, sorting and conversion
 * when select is called.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.DuplicateKeyException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReadableList;
import com.misarel.mx.java.interfaces.IReadableTable;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 Provides static utilities for iterable (Iterable<T>) data sets.
 */
public final class IterableOps
{
    
    /**
     * The private constructor stops instantiation, so the helpers are reached only through the
     * static methods.
     */
    private IterableOps() {}
    
    
    
    public static <T>
    ArrayList<T> toArrayList(Iterable<T> elements)
    {
        // Copies in iteration order. An empty iterable gives an empty list, and a null iterable
        // throws NullPointerException from the for-each.
        ArrayList<T> result = new ArrayList<T>();
        
        for (T element : elements)
        {
            result.add(element);
        }
        
        return result;
    }
    
    public static <T, U>
    ArrayList<U> toArrayList(Iterable<T> elements, Func1<? super T, U> conversionFunc)
    {
        ArrayList<U> result = new ArrayList<U>();
        
        for (T element : elements)
        {
            // conversionFunc runs once per element, in order, and its results are added as
            // returned, nulls included.
            result.add(conversionFunc.invoke(element));
        }
        
        return result;
    }
    
    
    public static <T>
    T[] toArray(Class<T> elementType, Iterable<T> elements)
    {
        // The iterable is first copied into a list so CollectionOps.toArray gets a collection.
        // elementType is passed on because T is erased at runtime.
        return CollectionOps.toArray(elementType, toArrayList(elements));
    }
    
    public static <T, U>
    U[] toArray(Class<U> elementType, Iterable<T> elements, Func1<? super T, U> conversionFunc)
    {
        return CollectionOps.toArray(elementType, toArrayList(elements, conversionFunc));
    }
    
    
    public static <T>
    IReadableList<T> toReadonlyList(Iterable<T> elements)
    {
        // The source is copied first, so later changes to the caller's iterable do not reach the
        // list behind the returned read-only view.
        return ListOps.asReadonly(toArrayList(elements));
    }
    
    public static <T>
    Iterable<T> fromArray(T[] array)
    {
        // Returns whatever ArrayOps.toArrayList builds, exposed only as an Iterable.
        return ArrayOps.toArrayList(array);
    }
    
    
    public static <T>
    ArrayList<T> paramsToArrayList(T firstElement, T... restElements)
    {
        // Taking the first element as its own parameter means at least one value is present. For
        // example, (a) yields [a] and (a, b, c) yields [a, b, c].
        ArrayList<T> result = new ArrayList();
        
        result.add(firstElement);
        
        // restElements is null only when a caller passes an explicit null array. The check skips
        // it, so the result is just [firstElement].
        if (restElements != null)
        {
            for (T restElement : restElements)
            {
                result.add(restElement);
            }
        }
        
        return result;
    }
    
    public static <T>
    ArrayList<T> paramsToArrayList(Class<T> elementClass, T firstElement, T... restElements)
    {
        return paramsToArrayList(firstElement, restElements);
    }
    
    
    public static <T>
    Iterable<T> prepend(T newFirstItem, Iterable<T> collection)
    {
        ArrayList<T> result = new ArrayList<T>();
        
        // The new item is added before the copied elements, so prepend(0, [1, 2]) iterates 0, 1,
        // 2.
        result.add(newFirstItem);
        
        CollectionOps.addAllTo(result, collection);
        
        return result;
    }
    
    
    public static <T>
    HashSet<T> toHashSet(Iterable<T> elements)
    {
        // Duplicates collapse by equals and hashCode, and the set's iteration order need not match
        // the input order.
        HashSet<T> result = new HashSet<>();
        
        for (T element : elements)
        {
            result.add(element);
        }
        
        return result;
    }
    
    public static <T, U>
    HashSet<U> toHashSet(Iterable<T> elements, Func1<T, U> conversionFunc)
    {
        HashSet<U> result = new HashSet<>();
        
        for (T element : elements)
        {
            // Two elements that convert to equal values leave one entry, so the set can be smaller
            // than the input.
            result.add(conversionFunc.invoke(element));
        }
        
        return result;
    }
    
    
    public static <T>
    String toMultiLineString(Iterable<T> elements, Func1<T, String> toStringFunction)
    {
        // A newline goes before every element except the first, so [a, b, c] becomes "a\nb\nc"
        // with no trailing newline. An empty iterable yields "".
        String result = "";
        
        boolean isFirstInstance = true;
        
        for (T element : elements)
        {
            if (isFirstInstance)
            {
                isFirstInstance = false;
            }
            else
            {
                result += "\n";
            }
            
            result += toStringFunction.invoke(element);
        }
        
        return result;
    }
    
    public static <T>
    String toMultiLineString(Iterable<T> elements)
    {
        return toMultiLineString
        (
            elements,
            
            new Func1<T, String>()
            {
                @Override
                public String invoke(T element)
                {
                    // A null element throws NullPointerException here.
                    return element.toString();
                }
            }
        );
    }
    
    
    public static <T>
    String toMultiLineString(int startIndex, int count, Func1<Integer, T> indexer, Func1<T, String> toStringFunction)
    {
        ArrayList<T> elements = new ArrayList<>();
        
        // Visits indexes startIndex through startIndex + count - 1. For example, startIndex 2 with
        // count 3 calls indexer with 2, 3 and 4. A count of zero or less yields "".
        for (int i = startIndex; i < startIndex + count; i++)
        {
            elements.add(indexer.invoke(i));
        }
        
        return toMultiLineString(elements, toStringFunction);
    }
    
    
    public static <T>
    String elementsToStringSeparatedBy(String separationString, Iterable<T> elements, Func1<T, String> toStringFunction)
    {
        // The builder is created on the first element. For empty input it stays null, and isFirst,
        // still true, selects "" at the return.
        StringBuilder stringBuilder = null;
        
        boolean isFirst = true;
        
        for (T element : elements)
        {
            if (isFirst)
            {
                stringBuilder = new StringBuilder();
                stringBuilder.append(toStringFunction.invoke(element));
                
                isFirst = false;
            }
            else
            {
                // Precondition: stringBuilder != null
                
                stringBuilder.append(separationString);
                stringBuilder.append(toStringFunction.invoke(element));
            }
        }
        
        // With separator ", " over [1, 2, 3] the result is "1, 2, 3". A single element yields its
        // text alone.
        return isFirst ? "" : stringBuilder.toString();
    }
    
    public static <T>
    String elementsToStringSeparatedBy(String separationString, Iterable<T> elements)
    {
        return elementsToStringSeparatedBy(separationString, elements, new Func1<T, String>() {
            @Override
            public String invoke(T obj)
            {
                // A null element throws NullPointerException here.
                return obj.toString();
            }
        });
    }
    
    
    public static <T>
    boolean isPresentIn(Iterable<T> elements, Func1<T, Boolean> selectFunc)
    {
        for (T element : elements)
        {
            // Stops at the first match, so later elements are never passed to selectFunc. A null
            // Boolean from selectFunc throws NullPointerException on unboxing.
            if (selectFunc.invoke(element))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static <T>
    T findFirstFrom(Iterable<T> elements, Func1<T, Boolean> selectFunc)
    {
        for (T element : elements)
        {
            if (selectFunc.invoke(element))
            {
                return element;
            }
        }
        
        // A miss, including empty input, throws ArgumentStateException. findFirstNullableFrom is
        // the variant that returns null instead.
        throw new ArgumentStateException("Could not find element that matches predicate.");
    }
    
    public static <TIn, TOut>
    TOut findFirst(Iterable<TIn> elements, Func1<TIn, Boolean> selectFunc, Func1<TIn, TOut> conversionFunc)
    {
        for (TIn element : elements)
        {
            if (selectFunc.invoke(element))
            {
                // conversionFunc is applied only to the first matching element.
                return conversionFunc.invoke(element);
            }
        }
        
        throw new ArgumentStateException("Could not find element that matches predicate.");
    }
    
    
    @Nullable
    public static <T>
    T findFirstNullableFrom(Iterable<T> elements, Func1<T, Boolean> selectFunc)
    {
        for (T element : elements)
        {
            if (selectFunc.invoke(element))
            {
                // A null result can mean either no match or a matching element that is itself
                // null.
                return element;
            }
        }
        
        return null;
    }
    
    @Nullable
    public static <T, U>
    U findFirstNullableFrom(Iterable<T> elements, Func1<T, Boolean> selectFunc, Func1<T, U> conversionFunc)
    {
        for (T element : elements)
        {
            if (selectFunc.invoke(element))
            {
                // Null is also returned when conversionFunc maps the match to null, so it does not
                // by itself mean no match.
                return conversionFunc.invoke(element);
            }
        }
        
        return null;
    }
    
    
    public static <T>
    int count(Iterable<T> elements)
    {
        int countValue = 0;
        
        for (T element : elements)
        {
            // Walks the whole iterable, so the cost is linear even for collections that track
            // their own size.
            countValue++;
        }
        
        return countValue;
    }
    
    public static <T>
    int countFrom(Iterable<T> elements, Func1<T, Boolean> whereFunc)
    {
        int countValue = 0;
        
        for (T element : elements)
        {
            if (whereFunc.invoke(element))
            {
                // Only elements for which whereFunc returns true are counted. A null Boolean
                // throws on unboxing.
                countValue++;
            }
        }
        
        return countValue;
    }
    
    
    public static <T>
    ArrayList<T> selectFrom(Iterable<T> elements, Func1<T, Boolean> whereFunc)
    {
        ArrayList<T> result = new ArrayList<>();
        
        // Copies every element into a new list, then filters that copy with
        // CollectionOps.keepWhereFrom. The caller's iterable is not the one filtered.
        CollectionOps.addAllTo(result, elements);
        
        CollectionOps.keepWhereFrom(result, whereFunc);
        
        return result;
    }
    
    public static <T, U>
    ArrayList<U> selectFrom(Iterable<T> elements, Func1<T, Boolean> whereFunc, Func1<T, U> conversionFunc)
    {
        ArrayList<U> result = new ArrayList();
        
        for (T element : elements)
        {
            // Filters and converts in one pass, without the intermediate copy of the
            // single-argument form. conversionFunc runs only on elements that pass whereFunc.
            if (whereFunc.invoke(element))
            {
                result.add(conversionFunc.invoke(element));
            }
        }
        
        return result;
    }
    
    
    public static <T>
    ArrayList<T> selectFrom(T[] elements, Func1<T, Boolean> whereFunc)
    {
        ArrayList<T> result = new ArrayList<>();
        
        // Same copy-then-filter approach as the Iterable overload, starting from an array.
        CollectionOps.addAllTo(result, elements);
        
        CollectionOps.keepWhereFrom(result, whereFunc);
        
        return result;
    }
    
    
    public static <T>
    Iterable<T> iterateRangeFromIndexer(int rangeStartIndex, int rangeStopBeforeIndex, Func1<Integer, T> indexerFunc)
    {
        // An empty or reversed range is rejected. (3, 3) throws NotImplementedException rather
        // than returning nothing, while (3, 5) yields indexerFunc(3) and indexerFunc(4).
        if (rangeStartIndex >= rangeStopBeforeIndex)
        {
            throw new NotImplementedException("iStartAt >= iStopBefore");
        }
        
        // Evaluation is eager: indexerFunc is called for every index now, not while the result is
        // iterated.
        ArrayList<T> iterable = new ArrayList<>();
        
        int i = rangeStartIndex;
        
        while (i < rangeStopBeforeIndex)
        {
            iterable.add(indexerFunc.invoke(i));
            
            i++;
        }
        
        return iterable;
    }
    
    
    public static <T>
    Iterable<T> reverseOrder(Iterable<T> elements)
    {
        // Each element is pushed onto the front, so [1, 2, 3] comes out as 3, 2, 1.
        LinkedList<T> list = new LinkedList();
        
        for (T element : elements)
        {
            list.addFirst(element);
        }
        
        return list;
    }
    
    
    public static <T>
    Iterable<T> newEmpty()
    {
        // Each call returns a new empty list.
        return new ArrayList<>();
    }
    
    
    public static <T>
    boolean containsWhereIn(Iterable<T> elements, Func1<T, Boolean> whereFunc)
    {
        // Only whereFunc is checked up front. A null elements still fails, with
        // NullPointerException from the loop.
        if (whereFunc == null)
        {
            throw new NullArgumentException("predicate");
        }
        
        for (T item : elements)
        {
            if (whereFunc.invoke(item))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static <T>
    boolean containsIn(Iterable<T> elements, T item)
    {
        // Matching uses ObjectOps.genericEquals(element, item) for each element, so its rules,
        // including for nulls, decide the result.
        return containsWhereIn(elements, (T element) -> ObjectOps.genericEquals(element, item));
    }
    
    
    @PendingTests
    public static <T>
    boolean containsDuplicates(Iterable<T> elements)
    {
        // HashSet.add returns false when an equal element is already present, so the method
        // returns at the first repeat. Two nulls also count as a duplicate.
        HashSet<T> hashSet = new HashSet<>();
        
        for (T element : elements)
        {
            if (!hashSet.add(element))
            {
                return true;
            }
        }
        
        return false;
    }
    
    @PendingTests
    public static <T>
    boolean containsDuplicates(T[] elements)
    {
        HashSet<T> hashSet = new HashSet<>();
        
        // Same first-repeat check over an array. A null array throws NullPointerException at
        // elements.length.
        for (int i = 0; i < elements.length; i++)
        {
            if (!hashSet.add(elements[i]))
            {
                return true;
            }
        }
        
        return false;
    }
    
    
    public static <T>
    boolean isOnlyItemIn(Iterable<T> elements, T item)
    {
        // True only for exactly one element equal to item. [x] with item x gives true, [x, x]
        // returns false at the second element, and empty input leaves countValue 0 and gives
        // false.
        boolean match = false;
        int countValue = 0;
        
        for (T element : elements)
        {
            countValue++;
            
            if (countValue > 1)
            {
                return false;
            }
            
            if (!ObjectOps.genericEquals(element, item))
            {
                return false;
            }
        }
        
        if (countValue == 1)
        {
            match = true;
        }
        
        return match;
    }
    
    
    public static <T>
    boolean containsNullElement(Iterable<T> elements)
    {
        for (T element : elements)
        {
            // Returns at the first null, without checking the rest.
            if (element == null)
            {
                return true;
            }
        }
        
        return false;
    }
    
    
    public static <T, U>
    ArrayList<U> convert(Iterable<T> elements, Func1<T, U> conversionFunc)
    {
        ArrayList<U> result = new ArrayList<>();
                
        for (T element : elements)
        {
            result.add(conversionFunc.invoke(element));
        }
        
        return result;
    }
    
    public static <T, U>
    ArrayList<U> convert(T[] elements, Func1<T, U> conversionFunc)
    {
        ArrayList<U> result = new ArrayList<>();
                
        for (T element : elements)
        {
            result.add(conversionFunc.invoke(element));
        }
        
        return result;
    }
    
    
    /**
     * The identity conversion copies into a list typed by the supertype U. For example, an
     * Iterable<Integer> becomes an ArrayList<Number>.
     */
    public static <T extends U, U> ArrayList<U> convertToCommonSuperclass(Iterable<T> elements)
    {
        return convert
        (
            elements,
            (t) -> t
        );
    }
    
    
    public static <T, U>
    boolean allGenericEquals(U referenceInstance, Iterable<T> elements, Func1<T, U> conversionFunc)
    {
        // Empty elements returns true, since no element can differ.
        if (conversionFunc == null)
        {
            throw new NullArgumentException("conversionFunc");
        }
        
        for (T element : elements)
        {
            // referenceInstance is passed as the first argument to genericEquals, and the method
            // returns false at the first converted value that is not equal.
            if (!ObjectOps.genericEquals(referenceInstance, conversionFunc.invoke(element)))
            {
                return false;
            }
        }
        
        return true;
    }
    
    
    public static <T>
    void forEach(Iterable<T> elements, Action1<T> callback)
    {
        if (callback == null)
        {
            // The exception reports the name "handler" for the callback parameter.
            throw new NullArgumentException("handler");
        }
        
        for (T element : elements)
        {
            callback.invoke(element);
        }
    }
    
    public static <T>
    void forEach(T[] elements, Action1<T> callback)
    {
        if (callback == null)
        {
            throw new NullArgumentException("handler");
        }
        
        for (T element : elements)
        {
            callback.invoke(element);
        }
    }
    
    
    /**
     * The copy is finished in one full pass before any callback runs. The handler can therefore
     * add to or remove from the source collection without disturbing this loop.
     */
    public static <T>
    void concurrentForEach(Iterable<T> iterable, final Action1<T> handler)
    {
        // Iterates sequentially over a snapshot copy of the elements.
        forEach(toArrayList(iterable), handler);
    }
    
    
    /**
     * Throws AssertionError directly, so the check runs whether or not JVM assertions are enabled.
     */
    public static <T>
    void __assertNonNullElements(Iterable<T> elements)
    {
        for (T element : elements)
        {
            if (element == null)
            {
                throw new AssertionError("Encountered 'null' element.");
            }
        }
    }
    
    
    public static <TKey, TValue>
    Hashtable<TKey, TValue> generateLookupTableForValues(Iterable<TValue> values, Func1<TValue, TKey> valueToKeyFunc)
    {
        // Hashtable rejects nulls. A null value, or a null key from valueToKeyFunc, throws
        // NullPointerException in containsKey or put.
        Hashtable<TKey, TValue> result = new Hashtable<>();
        
        for (TValue value : values)
        {
            TKey key = valueToKeyFunc.invoke(value);
            
            // Keys are compared by equality. For example, "ab" and "ac" keyed by their first
            // letter both map to 'a', so the second throws DuplicateKeyException and no table is
            // returned.
            if (result.containsKey(key))
            {
                throw new DuplicateKeyException
                (
                    "Provided value-from-key function delegate generated the same key " +
                        "for two different elements from provided value collection."
                );
            }
            
            result.put(key, value);
        }
        
        return result;
    }
    
    public static <TKey, TValue>
    Hashtable<TKey, TValue> generateLookupTableForValues(TValue[] values, Func1<TValue, TKey> valueToKeyFunc)
    {
        // The array is turned into a list by ArrayOps, then handled by the Iterable overload with
        // the same duplicate and null rules.
        return generateLookupTableForValues(fromArray(values), valueToKeyFunc);
    }
    
    
    public static <TKey, TValue>
    IReadableTable<TKey, TValue> generateReadonlyLookupTableForValues(Iterable<TValue> values, Func1<TValue, TKey> valueToKeyFunc)
    {
        // StrictHashtable.fromCopyOf receives the Hashtable just built, so duplicates have already
        // been rejected.
        return StrictHashtable.fromCopyOf(generateLookupTableForValues(values, valueToKeyFunc));
    }
    
    public static <TKey, TValue>
    IReadableTable<TKey, TValue> generateReadonlyLookupTableForValues(TValue[] values, Func1<TValue, TKey> valueToKeyFunc)
    {
        return generateReadonlyLookupTableForValues(fromArray(values), valueToKeyFunc);
    }
    
    
    /**
     Returns a new <code>Query</code> instance that can be used to query <code>elements</code>.
     */
    public static <T>
    IQueryDefWhere<T> from(Iterable<T> elements)
    {
        // from and queryFrom(Iterable) both create a new QueryImpl per call, so separate queries
        // share no predicate or comparator.
        return new QueryImpl<T>().from(elements);
    }
    
    public static <T>
    IQueryDefWhere<T> queryFrom(Iterable<T> elements)
    {
        return new QueryImpl<T>().from(elements);
    }
    
    public static <T, U>
    IQueryDefWhere<U> queryFrom(Iterable<T> elements, Func1<T, U> initialConversionFunc)
    {
        // Conversion is eager: initialConversionFunc runs over all elements now, and the query
        // then works on the converted list.
        return queryFrom(convert(elements, initialConversionFunc));
    }
    
    public static <T>
    IQueryDefWhere<T> queryFrom(T[] elements)
    {
        // The array is copied into a list before the query is built.
        return queryFrom(ArrayOps.toArrayList(elements));
    }
    
    public static <T, U>
    IQueryDefWhere<U> queryFrom(T[] elements, Func1<T, U> initialConversionFunc)
    {
        return queryFrom(convert(elements, initialConversionFunc));
    }
    
    
    /**
     * The terminal stage. Every default method here goes through select(Func1), so an implementer
     * supplies only that method.
     */
    public interface IQueryDefSelect<T>
    {
        <U> ArrayList<U> select(Func1<T, U> selectFunc);
        
        default <U>
        ImmutableList<U> selectToImmutable(Func1<T, U> selectFunc)
        {
            return ImmutableList.fromIterable(select(selectFunc));
        }
        
        default <U>
        U[] selectToArray(Class<U> elementClass, Func1<T, U> selectFunc)
        {
            return IterableOps.toArray(elementClass, select(selectFunc));
        }
        
        default <U>
        U selectFirst(Func1<T, U> selectFunc)
        {
            // Converts the whole result before taking the first entry. An empty result throws
            // IndexOutOfBoundsException; selectFirstNullable returns null in that case.
            return select(selectFunc).get(0);
        }
        
        default @Nullable <U>
        U selectFirstNullable(Func1<T, U> selectFunc)
        {
            ArrayList<U> list = select(selectFunc);
            
            return list.isEmpty() ? null : list.get(0);
        }
        
        default ArrayList<T> select()
        {
            // The identity selector returns the filtered and ordered elements unconverted.
            return select((T item) -> item);
        }
        
        default T[] selectToArray(Class<T> elementClass)
        {
            return selectToArray(elementClass, (T item) -> item);
        }
        
        default T selectFirst()
        {
            return selectFirst((T item) -> item);
        }
        
        default @Nullable T selectFirstNullable()
        {
            return selectFirstNullable((T item) -> item);
        }
    }
    
    public interface IQueryDefOrderBy<T> extends IQueryDefSelect<T>
    {
        /**
         * The comparator is expected to return negative, zero or positive, like
         * Comparator.compare.
         */
        IQueryDefSelect<T> orderAscending(Func2<T, T, Integer> compareFunction);
        
        default <U>
        IQueryDefSelect<T> orderAscendingByProperty(Func1<T, U> propertyFunc, Func2<U, U, Integer> propertyCompareFunction)
        {
            if (propertyFunc == null)
            {
                throw new NullArgumentException("propertyFunc");
            }
            
            if (propertyCompareFunction == null)
            {
                throw new NullArgumentException("propertyCompareFunction");
            }
            
            // propertyFunc is evaluated on both sides of every comparison, so it may run many
            // times per element during the sort.
            return orderAscending
            (
                (T left, T right) -> propertyCompareFunction.invoke
                (
                    propertyFunc.invoke(left),
                    propertyFunc.invoke(right)
                )
            );
        }
        
        default IQueryDefSelect<T> orderAscendingBy(Func1<T, Integer> rankFunction)
        {
            if (rankFunction == null)
            {
                throw new NullArgumentException("rankFunction");
            }
            
            return orderAscending
            (
                (T left, T right) -> Integer.compare
                (
                    rankFunction.invoke(left),
                    rankFunction.invoke(right)
                )
            );
        }
        
        default IQueryDefSelect<T> orderDescending(Func2<T, T, Integer> compareFunction)
        {
            if (compareFunction == null)
            {
                throw new NullArgumentException("compareFunction");
            }
            
            // Negating the result reverses the order. For example, a comparison returning 5
            // becomes -5, which puts right before left.
            return orderAscending((T left, T right) -> -compareFunction.invoke(left, right));
        }
        
        default IQueryDefSelect<T> orderDescendingBy(Func1<T, Integer> rankFunction)
        {
            if (rankFunction == null)
            {
                throw new NullArgumentException("rankFunction");
            }
            
            return orderAscending
            (
                (T left, T right) -> -Integer.compare
                (
                    rankFunction.invoke(left),
                    rankFunction.invoke(right)
                )
            );
        }
    }
    
    /**
     * The stage returned by from. A predicate may be added, or the query may go straight to
     * ordering or selection through the inherited methods.
     */
    public interface IQueryDefWhere<T> extends IQueryDefOrderBy<T>
    {
        IQueryDefOrderBy<T> where(Func1<T, Boolean> queryDefWhereCriteriaFunc);
        
        default boolean containsWhere(Func1<T, Boolean> predicate)
        {
            // Builds the full filtered, and sorted if ordering is set, list just to test whether
            // it is empty. On QueryImpl, where also replaces the stored predicate, so later
            // selects on the same query use this predicate.
            return where(predicate).select().size() > 0;
        }
    }

    public interface IQueryDefFrom<T>
    {
        IQueryDefWhere<T> from(Iterable<T> elements);
    }

    
    /**
     * One object serves every stage. Each stage method stores its argument and returns this, so
     * the stage interfaces only limit which calls the caller sees next. Repeating where or
     * orderAscending keeps only the last value. State survives select, so each select call
     * re-reads elements.
     */
    private static final class QueryImpl<T> implements IQueryDefFrom<T>, IQueryDefWhere<T>, IQueryDefOrderBy<T>,
                                                       IQueryDefSelect<T>
    {
        /**
         * Set by from, which every factory in IterableOps calls before returning the query.
         */
        private Iterable<T> elements;
        /**
         * Null means no filtering.
         */
        private Func1<T, Boolean> predicate;
        /**
         * Null means elements keep their source order.
         */
        private Func2<T, T, Integer> sortFunc;
        
        @Override
        public QueryImpl<T> from(Iterable<T> elements)
        {
            if (elements == null)
            {
                throw new NullArgumentException("elements");
            }
            
            this.elements = elements;
            
            return this;
        }
        
        @Override
        public QueryImpl<T> where(Func1<T,Boolean> predicate)
        {
            if (predicate == null)
            {
                throw new NullArgumentException("predicate");
            }
            
            this.predicate = predicate;
            
            return this;
        }
        
        
        @Override
        public IQueryDefSelect<T> orderAscending(Func2<T, T, Integer> using)
        {
            if (using == null)
            {
                throw new NullArgumentException("compareFunction");
            }
            
            this.sortFunc = using;
            
            return this;
        }
        
        
        @Override
        public <U> ArrayList<U> select(Func1<T,U> selectFunc)
        {
            if (selectFunc == null)
            {
                throw new NullArgumentException("selectFunc");
            }
            
            ArrayList<T> internalList;
            
            if (predicate != null)
            {
                // Filtering yields a new list, and the unfiltered branch copies too, so the sort
                // below never reorders the caller's collection.
                internalList = selectFrom(elements, predicate);
            }
            else
            {
                internalList = toArrayList(elements);
            }
            
            if (sortFunc != null)
            {
                // Sorting comes after filtering, so the comparator sees only kept elements. It
                // comes before conversion, so it compares T values rather than selected U values.
                CollectionOps.sort(internalList, sortFunc);
            }
            
            // selectFunc runs once per element of the filtered, sorted list.
            return convert(internalList, selectFunc);
        }
    }
    
    
}
