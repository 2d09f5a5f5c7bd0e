/*
 * Combines read access and write access into one settable property type.
 */
package com.misarel.mx.java;

public interface IProperty<T> extends IReadableProperty<T>, IWritableProperty<T>
{
}
