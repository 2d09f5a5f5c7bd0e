/*
 * Mutable single-value holder whose nullability is fixed by the factory that creates it; every
 * write, the initial one included, goes through set, which enforces that rule.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;

public final class Property<T> implements IProperty<T>
{
    private T value;
    private final boolean isNullable;
    
    private Property(final boolean isNullable, final T initialValue)
    {
        this.isNullable = isNullable;
        // Routing the initial value through set applies the null rule at construction, so
        // newNonNullable(null) throws.
        this.set(initialValue);
    }
    
    public static <T> Property<T> newNullable()
    {
        return new Property<T>(true, null);
    }
    
    public static <T> Property<T> newNullable(final T initialNonNullValue)
    {
        // This overload requires a real starting value; newNullable() is the way to start with
        // null.
        if (initialNonNullValue == null) throw new NullArgumentException("initialNonNullValue");
        
        return new Property<T>(true, initialNonNullValue);
    }
    
    public static <T> Property<T> newNonNullable(final T initialValue)
    {
        return new Property<T>(false, initialValue);
    }
    
    @Override
    public T get()
    {
        return value;
    }
    
    @Override
    public synchronized void set(final T value)
    {
        // Writes are synchronized with each other; reads through get take no lock.
        if ((!isNullable) && (value == null)) throw new NullArgumentException("!isNullable && value == null");
        
        this.value = value;
    }
}
