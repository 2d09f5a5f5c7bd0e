/*
 * Stores a Bitmap in an Intent as PNG-compressed bytes under Key, going through BitmapOps when
 * writing and when reading.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Intent;
import android.graphics.Bitmap;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.java.markerAnnotations.PendingTests;

@Deprecated
@PendingTests
public final class IntentExtrasBitmapProperty extends IntentExtrasPropertyBase<Bitmap, byte[]>
{
    public IntentExtrasBitmapProperty(String key)
    {
        super(key);
    }

    public IntentExtrasBitmapProperty(String key, Bitmap keyNotFoundDefault)
    {
        super(key, keyNotFoundDefault);
    }

    @Override
    protected Class<byte[]> __getPersistentType()
    {
        return byte[].class;
    }

    @Override
    protected void __putIn(Intent dest, byte[] value)
    {
        dest.putExtra(Key, value);
    }

    @Override
    protected byte[] __getFrom(Intent src)
    {
        return src.getByteArrayExtra(Key);
    }

    @Override
    protected byte[] serialize(Bitmap value)
    {
        // A null bitmap becomes an empty array rather than no extra, so the key is still written;
        // PNG keeps alpha and every pixel unchanged.
        return (value == null) ? new byte[0] : BitmapOps.compress(value, Bitmap.CompressFormat.PNG, 100);
    }

    @Override
    protected Bitmap deserialize(byte[] value)
    {
        return BitmapOps.decodeFrom(value);
    }

    @Override
    protected boolean canDeserialize(byte[] value)
    {
        // Only a missing array is refused; an empty one is passed on to deserialize.
        return (value != null);
    }
}
