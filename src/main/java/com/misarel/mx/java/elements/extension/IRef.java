/*
 * A two-method contract: hasValue and unassign are built on value and assign, so an implementation
 * only writes those two.
 */
package com.misarel.mx.java.elements.extension;

/**
 * A mutable holder of one reference.
 */
public interface IRef<T>
{
    public T value();
    public void assign(T refValue);

    public default boolean hasValue()
    {
        return value() != null;
    }

    /** Clears the held reference. */
    public default void unassign()
    {
        assign(null);
    }
}
