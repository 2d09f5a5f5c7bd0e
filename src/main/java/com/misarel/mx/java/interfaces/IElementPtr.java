/*
 * Couples read and remove access for a single element of some container.
 */
package com.misarel.mx.java.interfaces;

/**
 * Points at one element of a container: reads it or removes it there.
 */
public interface IElementPtr<T>
{
    T getElement();
    void removeElement();
}
