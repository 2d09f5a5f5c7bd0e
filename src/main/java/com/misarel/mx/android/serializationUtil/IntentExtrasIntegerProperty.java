/*
 * Maps an Integer to a primitive int extra under Key.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

public final class IntentExtrasIntegerProperty extends IntentExtrasProperty<Integer>
{
    public IntentExtrasIntegerProperty(String key)
    {
        super(key);
    }

    public IntentExtrasIntegerProperty(String key, Integer keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<Integer> __getType()
    {
        return Integer.class;
    }

    @Override
    protected void __putIn(Intent dest, Integer value)
    {
        // Unboxing means a null value throws NullPointerException here.
        dest.putExtra(Key, value.intValue());
    }

    @Override
    protected Integer __getFrom(Intent src)
    {
        // The base getters call this only after isContainedIn passes, so the 0 fallback is not
        // what they return for a missing key.
        return src.getIntExtra(Key, 0);
    }
}
