/*
 * Exposes a java.util.LinkedList through the project's IList interface and forwards every call to
 * it; add appends at the end, and remove(T) drops the first equal element.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IList;

import java.util.Iterator;
import java.util.LinkedList;

public final class StrictLinkedList<T> implements IList<T> {

    private final LinkedList<T> internalInstance = new LinkedList<>();


    @Override public int size() { return internalInstance.size(); }
    /**
     * get walks the links, so an indexed read takes time proportional to the distance from the
     * nearer end.
     */
    @Override public T get(int index) { return internalInstance.get(index); }
    @Override public boolean contains(T item) { return internalInstance.contains(item); }
    @Override public Iterator<T> iterator() { return internalInstance.iterator(); }


    @Override public boolean add(T item) { return internalInstance.add(item); }
    public void addFirst(T item) { internalInstance.addFirst(item); }
    public void addLast(T item) { internalInstance.addLast(item); }

    @Override public boolean remove(T item) { return internalInstance.remove(item); }
    /**
     * removeFirst and removeLast throw NoSuchElementException on an empty list, as LinkedList
     * does.
     */
    public T removeFirst() { return internalInstance.removeFirst(); }
    public T removeLast() { return internalInstance.removeLast(); }

    @Override public void clear() { internalInstance.clear(); }
}
