/*
 * Maps a Long to a primitive long extra under Key.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

public final class IntentExtrasLongProperty extends IntentExtrasProperty<Long>
{
    public IntentExtrasLongProperty(String key)
    {
        super(key);
    }

    public IntentExtrasLongProperty(String key, Long keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<Long> __getType()
    {
        return Long.class;
    }

    @Override
    protected void __putIn(Intent dest, Long value)
    {
        // Unboxing means a null value throws NullPointerException here.
        dest.putExtra(Key, value.longValue());
    }

    @Override
    protected Long __getFrom(Intent src)
    {
        // The base getters call this only after isContainedIn passes, so the 0L fallback is not
        // what they return for a missing key.
        return src.getLongExtra(Key, 0L);
    }
}
