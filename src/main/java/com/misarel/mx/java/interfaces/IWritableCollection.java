/*
 * Adds and removes single items; addAll loops over add and ignores each call's boolean result.
 */
package com.misarel.mx.java.interfaces;

public interface IWritableCollection<T>
{
    boolean add(T item);
    boolean remove(T item);

    /** Adds the items one by one, in iteration order. */
    default void addAll(Iterable<? extends T> items)
    {
        for (final T item : items)
            add(item);
    }
}
