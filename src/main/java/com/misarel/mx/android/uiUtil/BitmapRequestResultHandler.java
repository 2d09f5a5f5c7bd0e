/*
 * Receives the result of a bitmap request in one of two callbacks.
 */
package com.misarel.mx.android.uiUtil;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a render request, or the notice that there is none.
 */
public interface BitmapRequestResultHandler {
    /**
     * @param bitmap Valid only during this call unless isRetainable.
     * @param isRetainable Whether the handler may keep the bitmap after this call.
     */
    void onResult(Bitmap bitmap, boolean isRetainable);

    /**
     * Called instead of onResult when no bitmap is produced.
     */
    void onNoResult();
}
