/*
 * Base for extras stored as they are, where runtime and persistent types coincide: serialize and
 * deserialize pass values through, and canDeserialize always returns true, so isContainedIn rests
 * on IntentOps.containsExtra alone. Subclasses supply the class through __getType plus the raw put
 * and get.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

public abstract class IntentExtrasProperty<T> extends IntentExtrasPropertyBase<T, T>
{
    public IntentExtrasProperty(String key)
    {
        // No default: getFrom throws when isContainedIn is false.
        this(key, false, null);
    }

    public IntentExtrasProperty(String key, T keyNotFoundDefault)
    {
        // Marks the default as present even when it is null, so getFrom then returns null instead
        // of throwing.
        this(key, true, keyNotFoundDefault);
    }

    IntentExtrasProperty(String key, boolean hasKeyNotFoundDefault, T keyNotFoundDefault)
    {
        super(key, hasKeyNotFoundDefault, keyNotFoundDefault);
    }

    @Override
    protected Class<T> __getPersistentType()
    {
        return __getType();
    }

    protected abstract Class<T> __getType();

    @Override
    protected final T serialize(T value)
    {
        return value;
    }

    @Override
    protected final T deserialize(T value)
    {
        return value;
    }

    @Override
    protected final boolean canDeserialize(T value)
    {
        return true;
    }

    @Override
    protected abstract T __getFrom(Intent src);
}
