/*
 * Holders read the pooled bitmap through getInstance and hand it back by calling release.
 */
package com.misarel.mx.android.bitmapPooling;

import android.graphics.Bitmap;

/**
 * A lease on a pooled bitmap; release() gives it back to the pool (once).
 */
public interface IPooledBitmapRef {
    Bitmap getInstance();
    void release();
}
