/*
 * Combines indexed reads with add and remove, plus clearing all items.
 */
package com.misarel.mx.java.interfaces;

public interface IList<T> extends IReadableList<T>, IWritableCollection<T>
{
    void clear();
}
