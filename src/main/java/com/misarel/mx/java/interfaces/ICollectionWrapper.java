package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.RandomOps;
import com.misarel.mx.java.exceptions.InvalidOperationException;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection that delegates its size, iteration, addition and removal to a wrapped Collection.
 * @param <T>   The type of element to contain
 */
public interface ICollectionWrapper<T> extends IReadableCollection<T>, IWritableCollection<T>
{
    @Override
    default int size()
    {
        return getWrappedCollection().size();
    }

    @Override
    default Iterator<T> iterator()
    {
        return getWrappedCollection().iterator();
    }

    @Override
    default boolean add(T item)
    {
        return getWrappedCollection().add(item);
    }

    @Override
    default boolean remove(T item)
    {
        return getWrappedCollection().remove(item);
    }

    /**
     * Selects a random item within the Collection
     * @return  The randomly selected item
     */
    default T __selectRandom()
    {
        // The empty check comes first so an empty collection fails with a clear
        // InvalidOperationException instead of inside RandomOps.
        if (this.isEmpty())
            throw new InvalidOperationException("isEmpty()");
        return RandomOps.selectSingle(this);
    }

    /**
     * Selects a random item within the Collection and removes it from the Collection
     * @return  The randomly selected item
     */
    default T __removeRandom()
    {
        // An empty collection throws through __selectRandom, and nothing is removed in that case.
        final T outItem = __selectRandom();
        // This removes an element equal to the selected one, as the wrapped collection's remove
        // defines it. With duplicates, that may not be the same instance. The boolean result is
        // ignored.
        this.remove(outItem);
        return outItem;
    }

    /**
     * Gets the Collection that this Collection wrapper wraps so that this wrapper may use the interface
     * defaults specified here
     * @return  The wrapped Collection
     */
    Collection<T> getWrappedCollection();
}
