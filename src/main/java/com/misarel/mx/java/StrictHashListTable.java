/*
 * Keeps, for each key, an ordered LinkedList of values held in a StrictHashtable, so one key can
 * map to many values addressed by position. Lists are created on the first add to a key through
 * acquireListForKey and dropped from the table when a removal empties them, so a key is counted by
 * getKeyCount only while it holds at least one value. Key positions come from the
 * StrictHashtable's cached key list.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IHashListTable;

import java.util.LinkedList;

public class StrictHashListTable<TKey, TValue> implements IHashListTable<TKey, TValue> {

    private final StrictHashtable<TKey, LinkedList<TValue>> internalListTable = new StrictHashtable<>();


    @Override
    public int getKeyCount() {
        return internalListTable.getKeyCount();
    }

    @Override
    public TKey getKeyAtIndex(int index) {
        return internalListTable.getKeyAt(index);
    }

    @Override
    public int getSize(TKey key) {
        LinkedList<TValue> list = internalListTable.tryGetOtherwiseNull(key);
        // A key that has no list reports a size of 0 instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public TValue getValue(TKey key, int index) {
        return internalListTable.get(key).get(index);
    }


    @Override
    public void addValueToFront(TKey key, TValue value) {
        acquireListForKey(key).addFirst(value);
    }

    @Override
    public void addValueToRear(TKey key, TValue value) {
        acquireListForKey(key).addLast(value);
    }

    @Override
    public void removeValueAtIndex(TKey key, int index) {
        final LinkedList<TValue> list = internalListTable.tryGetOtherwiseNull(key);
        // Removing under an absent key does nothing; e.g. removing index 0 from a key holding [a]
        // empties the list, and the key is then taken out of the table.
        if (list == null) {
            return;
        }

        list.remove(index);

        if (list.isEmpty()) {
            internalListTable.remove(key);
        }
    }


    private LinkedList<TValue> acquireListForKey(TKey key) {
        final LinkedList<TValue> existingList = internalListTable.tryGetOtherwiseNull(key);
        if (existingList != null) {
            return existingList;
        }

        @SuppressWarnings("UnnecessaryLocalVariable") LinkedList<TValue> newList = new LinkedList<>();
        internalListTable.add(key, newList);
        return newList;
    }
}
