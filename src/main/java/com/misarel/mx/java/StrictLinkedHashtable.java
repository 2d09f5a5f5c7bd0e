/*
 * Keeps keys with their values in front-insertion order, using three structures kept in step: a
 * LinkedList of keys by position, a table from each key to its position, and a table from each key
 * to its value. addToFront places a key at index 0 and raises the stored index of every later key,
 * and remove lowers the indices after the removed key before unlinking it. removeLast therefore
 * drops the key that has gone longest without being added to the front.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.ILinkedHashtable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.LinkedList;

@PendingTests
public final class StrictLinkedHashtable<TKey, TValue> implements ILinkedHashtable<TKey, TValue> {
    private final LinkedList<TKey> indicedKeys = new LinkedList<>();
    private final StrictHashtable<TKey, Integer> keyVsIndex = new StrictHashtable<>();
    private final StrictHashtable<TKey, TValue> keyVsValue = new StrictHashtable<>();


    @Override public int size() { return indicedKeys.size(); }
    @Override public boolean containsKey(TKey key) { return keyVsValue.containsKey(key); }
    @Override public TValue get(TKey key) { return keyVsValue.get(key); }


    @Override
    public void addToFront(TKey key, TValue value) {
        if (key == null) { throw new NullArgumentException("key"); }

        // If key currently exists, remove it first
        remove(key);

        indicedKeys.addFirst(key);
        keyVsIndex.add(key, 0);
        keyVsValue.add(key, value);

        // Starting at 1 skips the new key; e.g. with [a, b], adding c gives [c, a, b], and a moves
        // from 0 to 1 and b from 1 to 2.
        for (int i = 1; i < indicedKeys.size(); i++) {
            IntOps.increment(keyVsIndex, indicedKeys.get(i), false);
        }
    }

    @Override
    public void remove(TKey key) {
        if (key == null) { throw new NullArgumentException("key"); }
        if (!containsKey(key)) { return; }

        // The stored position always equals the key's place in indicedKeys, so it can be used to
        // unlink the key by index.
        final int index = keyVsIndex.get(key);

        // E.g. removing a from [a, b, c] moves b to 0 and c to 1 before a is unlinked.
        for (int i = index + 1; i < indicedKeys.size(); i++) {
            IntOps.decrement(keyVsIndex, indicedKeys.get(i),false);
        }

        indicedKeys.remove(index);
        keyVsIndex.remove(key);
        keyVsValue.remove(key);
    }

    /**
     * On an empty table, LinkedList.getLast throws NoSuchElementException.
     */
    @Override public void removeLast() { remove(indicedKeys.getLast()); }
}
