/*
 * Stores a Timestamp as a long count of nanoseconds under Key and rebuilds it from that count.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.time.Timestamp;

public final class IntentExtrasTimestampProperty extends IntentExtrasProperty<Timestamp>
{
    public IntentExtrasTimestampProperty(String key)
    {
        super(key);
    }

    public IntentExtrasTimestampProperty(String key, Timestamp keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<Timestamp> __getType()
    {
        return Timestamp.class;
    }

    @Override
    protected void __putIn(Intent dest, Timestamp value)
    {
        // A null value throws NullPointerException, and the value must fit in a long of
        // nanoseconds, about 292 years either side of zero.
        dest.putExtra(Key, value.toLong(TimeUnit.NANOSECONDS));
    }

    @Override
    protected Timestamp __getFrom(Intent src)
    {
        // The 0 fallback matters only if this runs without isContainedIn having passed first.
        return Timestamp.fromUnit(TimeUnit.NANOSECONDS, src.getLongExtra(Key, 0));
    }
}
