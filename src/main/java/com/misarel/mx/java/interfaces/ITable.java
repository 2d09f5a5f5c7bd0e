/*
 * Writes to a keyed table; add, set and put differ only in how they treat an existing or missing
 * key.
 */
package com.misarel.mx.java.interfaces;

public interface ITable<TKey, TValue> extends IReadableTable<TKey, TValue>
{
    /** Throws DuplicateKeyException when the key is present. */
    void add(TKey key, TValue value);
    void remove(TKey key);
    /** Throws KeyNotFoundException when the key is missing. */
    void set(TKey key, TValue value);
    /** Adds or replaces. */
    void put(TKey key, TValue value);
}
