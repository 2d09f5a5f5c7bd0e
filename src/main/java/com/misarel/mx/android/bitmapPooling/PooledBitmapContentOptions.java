/*
 * Immutable pair of a content key and a decoder. The decoder receives BitmapFactory.Options and
 * returns the filled Bitmap, and both values are stored as given with no checks.
 */
package com.misarel.mx.android.bitmapPooling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.misarel.mx.java.elements.primitive.Func1;

/**
 * The content a pooled bitmap is filled with: an identifier (equal content is reused) and a
 * decoder that honours the options it gets.
 */
public final class PooledBitmapContentOptions {
    public final String ContentIdentifier;
    public final Func1<BitmapFactory.Options, Bitmap> ContentInitializer;

    public PooledBitmapContentOptions(String contentIdentifier, Func1<BitmapFactory.Options, Bitmap> contentInitializer) {
        ContentIdentifier = contentIdentifier;
        ContentInitializer = contentInitializer;
    }
}
