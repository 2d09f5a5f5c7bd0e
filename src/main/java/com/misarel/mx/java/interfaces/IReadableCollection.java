package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.exceptions.ImplementationErrorException;

/**
 * Describes a collection that can be enumerated
 * @param <T>   The type of element in the collection
 */
public interface IReadableCollection<T> extends Iterable<T>, IterableExtensions<T>
{
    /**
     * Gets the size of this collection
     * @return  The size of this collection
     */
    int size();

    /**
     * Gets a value indicating whether this collection contains any items
     * @return  true if this collection is empty; otherwise false
     */
    @Override
    default boolean isEmpty()
    {
        // A negative size signals a broken size() implementation. Note that size() is called twice
        // here.
        if (this.size() < 0)
            throw new ImplementationErrorException("size() < 0");
        return this.size() == 0;
    }
}
