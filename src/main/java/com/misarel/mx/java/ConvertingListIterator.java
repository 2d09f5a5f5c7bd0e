/*
 * Walks the indices from 0 up to the size taken at construction. Each index passes through
 * modifyIndex before the source is read, and each element through toOutput before it is returned.
 */
package com.misarel.mx.java;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a list by index and hands out each element converted; modifyIndex can map the
 * position, e.g. to walk backwards. The size is taken when the iterator is made.
 */
public abstract class ConvertingListIterator<TIn, TOut> implements Iterator<TOut>
{
    protected final int ExpectedSize;
    private final List<TIn> source;
    private int i;

    public ConvertingListIterator(List<TIn> source)
    {
        this.source = source;
        this.ExpectedSize = source.size();
    }

    protected abstract TOut toOutput(TIn arg);

    /**
     * A subclass may return ExpectedSize - 1 - i to walk backwards, e.g. 2, 1, 0 for a list of
     * three.
     */
    protected int modifyIndex(int i)
    {
        return i;
    }

    @Override
    public boolean hasNext()
    {
        // Uses the captured size, so a list that grows afterwards is read only up to its old
        // length.
        return i < ExpectedSize;
    }

    @Override
    public TOut next()
    {
        if (!hasNext()) throw new NoSuchElementException();
        return toOutput(source.get(modifyIndex(i++)));
    }
}
