/*
 * Checks the arguments in final public methods and leaves storage to _containsKey and _get, which
 * therefore never see a null key.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReadableTable;

/**
 * A table that refuses null keys and missing keys; subclasses store the entries.
 */
public abstract class AbstractReadableTable<TKey, TValue> implements IReadableTable<TKey, TValue>
{
    @Override
    public final boolean containsKey(TKey key)
    {
        if (key == null) throw new NullArgumentException("key");
        return _containsKey(key);
    }

    @Override
    public final TValue get(TKey key)
    {
        if (key == null) throw new NullArgumentException("key");
        // Checks presence first, so _get runs only for keys that exist; a missing key throws
        // KeyNotFoundException rather than returning null.
        if (!_containsKey(key)) throw new KeyNotFoundException(key);
        return _get(key);
    }

    protected abstract boolean _containsKey(TKey key);
    protected abstract TValue _get(TKey key);
}
