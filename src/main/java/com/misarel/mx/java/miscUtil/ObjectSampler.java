/*
 * Holds a bounded sample of the most recently enqueued items, newest first; iteration runs from
 * newest to oldest and the size never exceeds maxCapacity after an enqueue.
 */
package com.misarel.mx.java.miscUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class ObjectSampler<T> implements Iterable<T>
{
    private static final int MIN_REQ_CAPACITY=1;
    private final LinkedList<T> elements;
    private final int maxCapacity;

    public ObjectSampler(int maxCapacity)
    {
        // A capacity of at least 1 guarantees the item just added survives trimming.
        if(maxCapacity<ObjectSampler.MIN_REQ_CAPACITY) {throw new IllegalArgumentException("maxCapacity < "+ObjectSampler.MIN_REQ_CAPACITY);}
        this.elements=new LinkedList<>();
        this.maxCapacity=maxCapacity;
    }

    public final int countElements() {return this.elements.size();}
    public final boolean isEmpty() {return this.elements.size()==0;}
    @Override public final Iterator<T> iterator() {return this.elements.iterator();}

    public void enqueue(T item)
    {
        // Newest items go first; the oldest are dropped once capacity is exceeded.
        this.elements.addFirst(item);

        // With capacity 2 holding B,A, enqueuing C gives C,B,A and then A is dropped.
        while(this.elements.size()>this.maxCapacity)
        {
            this.elements.removeLast();
        }
    }
}
