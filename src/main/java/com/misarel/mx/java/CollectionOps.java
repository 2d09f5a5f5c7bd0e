package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.interfaces.IWritableCollection;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public final class CollectionOps {
    private CollectionOps() {}

    /**
     * Nothing changes until invoke. Every invoke repeats the addition.
     */
    public static <T> Action newDeferredAdditionTo(final Collection<T> collection, final T item) {
        return new Action() {
            @Override public void invoke() { collection.add(item); }
        };
    }

    public static <T> Action newDeferredRemovalFrom(final Collection<T> collection, final T item) {
        return new Action() {
            @Override public void invoke() { collection.remove(item); }
        };
    }

    public static <T> Action newDeferredClearOf(final Collection<T> collection) {
        return new Action() {
            @Override public void invoke() { collection.clear(); }
        };
    }

    public static <T> T[] toArray(
            Class<T> elementType,
            Collection<T> subject) {

        // The array is sized from size() and filled in iteration order. An empty collection gives
        // a zero-length array.
        T[] output = ArrayOps.newInstanceOf(elementType, subject.size());
        Iterator<T> iter = subject.iterator();
        int index = 0;
        while (iter.hasNext()) {
            T item = iter.next();
            output[index] = item;
            index++;
        }
        return output;
    }

    /**
     * @param _this Source collection.
     * @param targetType Type of the elements in the target array.
     * @param <T> Type of elements in source collection.
     * @return Output array.
     * @link #toArray(Class, Collection)
     */
    @Deprecated public static <T> T[] toArray(
            Collection<T> _this,
            Class<T> targetType) {

        return toArray(targetType, _this);
    }

    public static <T,U> U[] toArray(
            Class<U> targetType,
            Collection<T> _this,
            Func1<T,U> conversionFunc) {

        U[] output = ArrayOps.newInstanceOf(targetType, _this.size());
        Iterator<T> it = _this.iterator();
        int index = 0;
        while (it.hasNext()) {
            U item = conversionFunc.invoke(it.next());
            output[index] = item;
            index++;
        }
        return output;
    }

    @Deprecated public static <T,U> U[] toArray(
            Collection<T> _this,
            Class<U> targetType,
            Func1<T,U> conversionFunc) {

        return toArray(targetType, _this, conversionFunc);
    }

    public static <T> void addAllTo(Collection<T> _this, Iterable<? extends T> items) {
        for (T i : items) { _this.add(i); }
    }
    public static <T> void addAllTo(IWritableCollection<T> _this, Iterable<? extends T> items) {
        for (T i : items) { _this.add(i); }
    }

    /**
     * A null source is treated as nothing to add.
     */
    public static <T> void addNullableAllTo(Collection<T> _this, @Nullable Iterable<? extends T> items) {
        if (items != null) { CollectionOps.addAllTo(_this, items); }
    }

    public static <T> void addAllTo(Collection<T> _this, T[] items) {
        for (T i : items) { _this.add(i); }
    }

    public static <T,U> void addAllTo(Collection<T> _this, Iterable<? extends U> items, Func1<U, T> conversionFunc) {
        for (U i : items) { _this.add(conversionFunc.invoke(i)); }
    }


    /**
     * Removes elements from the specified collection where input predicate returns false.
     * @param predicate Predicate to be invoked with all collection elements.
     * @param <T> Type of collection elements.
     * @param _this The target collection.
     */
    public static <T> void keepWhereFrom(Collection<T> _this, Func1<T,Boolean> predicate) {
        // Snapshots the elements before clearing so they can be re-added. Kept elements retain
        // their relative order in ordered collections.
        ArrayList<T> originalElements = new ArrayList<>(_this);
        _this.clear();

        for (T i : originalElements) {
            if (predicate.invoke(i)) _this.add(i);
        }
    }

    /**
     * Sorts the specified items in the specified collection according to the specified evaluation func.
     * This method eventually modifies the input collection's native items sequence.
     *
     * @param _this Collection to sort.
     * @param sortFunc Sort evaluation func.
     * @param <T> Type of items held by the specified collection.
     */
    public static <T> void sort(Collection<T> _this, Func2<T,T,Integer> sortFunc) {
        // Insertion sort taking a quadratic number of comparisons. LinkedList.get(pos) also walks
        // the list on each probe.
        LinkedList<T> sortedItems = new LinkedList<>();

        for (T item : _this) {
            boolean inserted = false;

            int pos = 0;
            for (pos = 0; pos < sortedItems.size(); pos++) {
                // Inserts before the first element that compares >= the new one. Equal ranks
                // therefore end in reverse input order: [2a, 1, 2b] becomes [1, 2b, 2a].
                if (sortFunc.invoke(sortedItems.get(pos), item) >= 0) {
                    sortedItems.add(pos, item);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                sortedItems.addLast(item);
            }
        }

        // The sorted order survives only in collections that keep insertion order. A HashSet
        // reorders the items.
        _this.clear();
        _this.addAll(sortedItems);
    }

    /**
     * Sorts the collection elements in ascending order according to the specified Int-level rank evaluation func.
     */
    @PendingTests public static <T> void sortAscending(
            Collection<T> _this,
            final Func1<T,Integer> rankEvaluationFunc) {

        CollectionOps.sort(_this, new Func2<T, T, Integer>() {
            @Override public Integer invoke(T a, T b) {
                // Integer.compare avoids the overflow that subtracting ranks could cause.
                return Integer.compare(rankEvaluationFunc.invoke(a), rankEvaluationFunc.invoke(b));
            }
        });
    }

    /**
     * Sorts the collection elements in descending order according to the specified Int-level rank evaluation func.
     */
    public @PendingTests static <T> void sortDescending(
            Collection<T> _this,
            final Func1<T,Integer> rankEvaluationFunc) {

        CollectionOps.sort(_this, new Func2<T, T, Integer>() {
            @Override public Integer invoke(T a, T b) {
                // Negating the comparison reverses the order, and ties still compare as 0.
                return -Integer.compare(rankEvaluationFunc.invoke(a), rankEvaluationFunc.invoke(b));
            }
        });
    }

    public static <TElement,TCollection extends Collection<TElement>> void trimToLength(
            TCollection _this,
            int length,
            Action1<TCollection> elementRemovalHandler) {

        // A size already within length leaves the collection untouched.
        if (_this.size() <= length) return;

        // The count is fixed up front, so each handler call must remove exactly one element. For
        // size 5 and length 3 the handler runs twice.
        int trimContentCount = _this.size() - length;
        for (int i = 0; i < trimContentCount; i++) {
            elementRemovalHandler.invoke(_this);
        }
    }
}
