/*
 * Stores any Serializable subtype under Key, keeping its class for the base's type query.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

import com.misarel.mx.java.exceptions.NullArgumentException;

import java.io.Serializable;

public final class IntentExtrasSerializableProperty<T extends Serializable> extends IntentExtrasProperty<T>
{
    /**
     * Checked only after super has run, so a null key is reported before a null class.
     */
    private final Class<T> type;

    public IntentExtrasSerializableProperty(Class<T> type, String key)
    {
        super(key);
        if (type != null)
            this.type = type;
        else
            throw new NullArgumentException("type");
    }

    public IntentExtrasSerializableProperty(Class<T> type, String key, T keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
        if (type != null)
            this.type = type;
        else
            throw new NullArgumentException("type");
    }

    @Override
    protected Class<T> __getType()
    {
        return type;
    }

    @Override
    protected void __putIn(Intent dest, T value)
    {
        dest.putExtra(Key, value);
    }

    @Override
    protected T __getFrom(Intent src)
    {
        // Because of erasure, the cast to T does not check the object's class at this point.
        return (T)src.getSerializableExtra(Key);
    }
}
