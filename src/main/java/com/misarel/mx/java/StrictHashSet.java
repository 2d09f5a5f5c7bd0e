/*
 * Wraps a java.util.HashSet behind the project's collection interface and forwards each call to
 * it; duplicates are ignored, so the booleans from add and remove tell whether the set changed.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IWritableCollection;

import java.util.HashSet;

/**
 * {@link java.lang.Iterable Iterable} {@link Object} {@link java.util.HashSet HashSet}.
 * */
public final class StrictHashSet<T> implements Iterable<T>, IWritableCollection<T> {

    private final HashSet<T> internalSet = new HashSet<>();


    public int size() { return internalSet.size(); }
    public boolean isEmpty() { return internalSet.isEmpty(); }
    @Override public java.util.Iterator<T> iterator() { return internalSet.iterator(); }
    public boolean contains(T item) { return internalSet.contains(item); }


    @Override
    public boolean add(T item) {
        return internalSet.add(item);
    }

    @Override
    public void addAll(Iterable<? extends T> items) {
        // Items are added one at a time, and any already present are skipped without error.
        for (T item : items) {
            internalSet.add(item);
        }
    }

    @Override
    public boolean remove(T item) {
        return internalSet.remove(item);
    }

    public void clear() { internalSet.clear(); }
}
