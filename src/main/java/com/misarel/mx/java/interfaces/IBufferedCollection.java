/*
 * Stages additions, removals and clears, then publishes them with commitChanges or discards them
 * with dropChanges.
 */
package com.misarel.mx.java.interfaces;

/**
 * A collection whose changes are staged in a back buffer and only become visible on
 * commitChanges().
 */
public interface IBufferedCollection<T>
{
    void addDeferred(T item);
    void removeDeferred(T item);
    void clearDeferred();
    void dropChanges();
    void commitChanges();
}
