/*
 * Combines key lookup with recency order; addToFront and removeLast together let callers cap the
 * size by dropping the oldest keys.
 */
package com.misarel.mx.java.interfaces;

/**
 * A table whose keys keep an order: new keys go to the front, removeLast drops the oldest.
 */
public interface ILinkedHashtable<TKey, TValue>
{
    int size();
    boolean containsKey(TKey key);
    TValue get(TKey key);
    void addToFront(TKey key, TValue value);
    void remove(TKey key);
    void removeLast();
}
