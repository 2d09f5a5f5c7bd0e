/*
 * Immutable record of three values fixed at construction. RefCount is the count at the moment the
 * record was made and does not follow later leases.
 */
package com.misarel.mx.android.bitmapPooling;

import android.graphics.Bitmap;

/**
 * A snapshot of one pooled bitmap: the bitmap, its lease count and its content key.
 */
public final class PooledBitmapMetadata {
    public final Bitmap Instance;
    public final int RefCount;
    public final String ContentKey;

    public PooledBitmapMetadata(Bitmap instance, int refCount, String contentKey) {
        Instance = instance;
        RefCount = refCount;
        ContentKey = contentKey;
    }
}
