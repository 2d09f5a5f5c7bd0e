/*
 * Stores any Parcelable subtype under Key, keeping its class object, which the base passes to
 * IntentOps.containsExtra by way of __getPersistentType.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;
import android.os.Parcelable;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

// TODO: Needs to be tested
@PendingTests
public final class IntentExtrasParcelableProperty<T extends Parcelable> extends IntentExtrasProperty<T>
{
    /**
     * Never null once constructed; both constructors check it only after super has validated the
     * key, so a null key is reported first.
     */
    private final Class<T> type;

    public IntentExtrasParcelableProperty(Class<T> type, String key)
    {
        super(key);
        if (type != null)
            this.type = type;
        else
            throw new NullArgumentException("type");
    }

    public IntentExtrasParcelableProperty(Class<T> type, String key, T keyNotFoundDefault)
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
        // The result is inferred as T with no runtime check of its class.
        return src.getParcelableExtra(Key);
    }
}
