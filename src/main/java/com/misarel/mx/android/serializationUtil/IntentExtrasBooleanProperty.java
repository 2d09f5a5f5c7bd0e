/*
 * Maps a Boolean to a primitive boolean extra under Key.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

public final class IntentExtrasBooleanProperty extends IntentExtrasProperty<Boolean>
{
    public IntentExtrasBooleanProperty(String key)
    {
        super(key);
    }

    public IntentExtrasBooleanProperty(String key, Boolean keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<Boolean> __getType()
    {
        return Boolean.class;
    }

    @Override
    protected void __putIn(Intent dest, Boolean value)
    {
        // Unboxing means a null value throws NullPointerException here.
        dest.putExtra(Key, value.booleanValue());
    }

    @Override
    protected Boolean __getFrom(Intent src)
    {
        // The base getters call this only after isContainedIn passes, so the false fallback is not
        // what they return for a missing key.
        return src.getBooleanExtra(Key, false);
    }
}
