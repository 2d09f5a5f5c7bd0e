/*
 * Implemented by builders; instantiate() returns the object they configured.
 */
package com.misarel.mx.java.interfaces;

/**
 * The last step of a builder: creates the instance.
 */
public interface Instantiateable<T>
{
    T instantiate();
}
