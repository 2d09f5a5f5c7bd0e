/*
 * A FIFO queue backed by a LinkedList, with an added rotate operation.
 */
package com.misarel.mx.java;

import java.util.LinkedList;

public class CircularQueue<T> {
    private final LinkedList<T> elements = new LinkedList<>();

    public final int countElements() { return elements.size(); }
    public final boolean isEmpty() { return countElements() < 1; }

    public final void enqueue(T item) { elements.addLast(item); }
    public final T dequeue() { return elements.removeFirst(); }
    /**
     * Rotates by one: for [a, b, c] it returns a and leaves [b, c, a]. On an empty queue,
     * removeFirst throws NoSuchElementException.
     */
    public final T dequeueToRear() {
        T result = dequeue();
        enqueue(result);
        return result;
    }

    public final void clear() { this.elements.clear(); }
}
