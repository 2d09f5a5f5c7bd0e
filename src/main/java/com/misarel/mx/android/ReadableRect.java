/*
 * Read-only rectangle whose subclasses supply the four edges as ints, with no setters.
 */
package com.misarel.mx.android;

/**
 * A rectangle that can be read through its edges.
 */
public abstract class ReadableRect
{
    public abstract int getLeft();
    public abstract int getTop();
    public abstract int getRight();
    public abstract int getBottom();
}
