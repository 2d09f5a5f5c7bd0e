/*
 * Adds index-based reads to a readable collection.
 */
package com.misarel.mx.java.interfaces;

public interface IReadableList<T> extends IReadableCollection<T>
{
    T get(int index);
}
