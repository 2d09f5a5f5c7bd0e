/*
 * Adds query helpers to any Iterable, built only on iterator(). The emptiness and first-item
 * checks look at no more than one element. contains scans linearly using ObjectOps.genericEquals.
 * The other helpers pass this to IterableOps. Each call starts a new iterator, so results reflect
 * the contents at the time of the call.
 */
package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.Iterator;

public interface IterableExtensions<T> extends Iterable<T> {
    default boolean isEmpty()
    {
        final Iterator<T> tIterator = this.iterator();
        if (tIterator.hasNext())
        {
            tIterator.next();
            return false;
        }
        return true;
    }

    /**
     * Throws on an empty iterable instead of returning null, so a null first element can still be
     * returned.
     */
    default T getFirstItem()
    {
        final Iterator<T> tIterator = this.iterator();
        if (!tIterator.hasNext())
            throw new InvalidOperationException("Unable to return first element; is empty.");
        return tIterator.next();
    }

    default ArrayList<T> toArrayList()
    {
        return IterableOps.toArrayList(this);
    }

    /**
     * Stops at the first element that genericEquals reports equal to sample; without a match it
     * visits every element.
     */
    default boolean contains(T sample)
    {
        for (final T tVal : this)
            if (ObjectOps.genericEquals(tVal, sample))
                return true;
        return false;
    }

    @PendingTests
    default boolean containsWhere(Func1<T, Boolean> predicate)
    {
        return IterableOps.containsWhereIn(this, predicate);
    }

    default void forElements(Action1<T> handler)
    {
        IterableOps.forEach(this, handler);
    }

    default IterableOps.IQueryDefSelect<T> where(final Func1<T, Boolean> predicate)
    {
        return IterableOps.from(this).where(predicate);
    }

    default <U> ArrayList<U> select(final Func1<T, U> selectFunc)
    {
        return IterableOps.from(this).select(selectFunc);
    }
}
