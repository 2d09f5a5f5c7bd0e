/*
 * An immutable pair; it has no equals or hashCode, so two pairs compare by identity.
 */
package com.misarel.mx.java;

public final class KeyValuePair<TKey, TValue>
{
    public final TKey Key;
    public final TValue Value;

    public KeyValuePair(TKey key, TValue value)
    {
        Key = key;
        Value = value;
    }
}
