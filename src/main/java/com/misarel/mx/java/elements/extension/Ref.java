/*
 * Mutable holder for one value of type T, read through value() and replaced through assign().
 */
package com.misarel.mx.java.elements.extension;

public class Ref<T> implements IRef<T>
{
    private T refValue;
    
    @Override
    public T value()
    {
        return refValue;
    }
    @Override
    public void assign(T refValue)
    {
        this.refValue = refValue;
    }
}
