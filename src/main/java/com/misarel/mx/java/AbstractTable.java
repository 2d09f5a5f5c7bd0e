/*
 * Provides the key-checked ways to change a table and leaves the storage itself to subclasses
 * through _put and _remove. add requires the key to be absent, set requires it to be present, and
 * put accepts either. Each of these rejects a null key before touching storage.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.DuplicateKeyException;
import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.ITable;

public abstract class AbstractTable<TKey, TValue> extends AbstractReadableTable<TKey, TValue> implements ITable<TKey, TValue> {

    @Override
    public final void add(TKey key, TValue value) {
        if (key == null) throw new NullArgumentException("key");
        // The presence check comes before storing, so add never overwrites an existing value.
        if (_containsKey(key))
            throw new DuplicateKeyException("key.toString() --> " + key.toString());
        _put(key, value);
    }

    @Override
    public final void remove(TKey key) {
        if(key == null) throw new NullArgumentException();
        // There is no presence check here; what a missing key does depends on the subclass's
        // _remove.
        _remove(key);
    }

    @Override
    public final void set(TKey key, TValue value) {
        if (key == null) throw new NullArgumentException("key");
        if (!_containsKey(key))
            throw new KeyNotFoundException("key.toString() --> " + key.toString());
        _put(key, value);
    }

    @Override
    public final void put(TKey key, TValue value) {
        if (key == null) throw new NullArgumentException();
        _put(key, value);
    }

    protected abstract void _put(TKey key, TValue value);

    protected abstract void _remove(TKey key);

    public abstract void clear();
}
