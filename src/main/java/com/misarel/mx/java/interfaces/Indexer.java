/*
 * Looks up a value by key, as a single-method function type.
 */
package com.misarel.mx.java.interfaces;

public interface Indexer<TKey, TValue>
{
    TValue get(TKey key);
}
