/*
 * The write-only side of a property: a single setter for a value.
 */
package com.misarel.mx.java;

public interface IWritableProperty<T>
{
    void set(T value);
}
