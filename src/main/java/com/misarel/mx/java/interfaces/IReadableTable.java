/*
 * Reads a keyed table, with defaults that turn a missing key into a fallback value instead of an
 * exception.
 */
package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.markerAnnotations.Nullable;

public interface IReadableTable<TKey, TValue>
{
    boolean containsKey(TKey key);

    /** Throws KeyNotFoundException for a missing key. */
    TValue get(TKey key);

    default TValue tryGetOtherwiseFallback(TKey key, TValue fallback)
    {
        // Two lookups; a present key mapped to null still yields null, not the fallback.
        return containsKey(key) ? get(key) : fallback;
    }

    @Nullable
    default TValue tryGetOtherwiseNull(TKey key)
    {
        return tryGetOtherwiseFallback(key, null);
    }
}
