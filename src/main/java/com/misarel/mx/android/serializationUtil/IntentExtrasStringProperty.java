/*
 * Stores a String extra under Key as it is.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

public final class IntentExtrasStringProperty extends IntentExtrasProperty<String>
{
    public IntentExtrasStringProperty(String key)
    {
        super(key);
    }

    public IntentExtrasStringProperty(String key, String keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<String> __getType()
    {
        return String.class;
    }

    @Override
    protected void __putIn(Intent dest, String value)
    {
        dest.putExtra(Key, value);
    }

    @Override
    protected String __getFrom(Intent src)
    {
        // A stored null comes back as null, since canDeserialize here accepts every value.
        return src.getStringExtra(Key);
    }
}
