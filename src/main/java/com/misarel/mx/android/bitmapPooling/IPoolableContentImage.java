/*
 * Describes a source image that is identified by a content key and decoded on demand with
 * caller-supplied BitmapFactory options. The default size lookup uses a bounds-only decode, and
 * resolution limits do nothing unless an implementation overrides them.
 */
package com.misarel.mx.android.bitmapPooling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Int2;

public interface IPoolableContentImage {
    String getContentIdentifier();

    Bitmap decode(Context context, BitmapFactory.Options options);

    default Int2 decodeResolution(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight, so the
        // returned bitmap is ignored.
        decode(context, opts);
        return new Int2(opts.outWidth, opts.outHeight);
    }

    default IPoolableContentImage withMaxResolution(int maxResolution) {
        return withMaxResolution(maxResolution, maxResolution);
    }

    default IPoolableContentImage withMaxResolution(Int2 maxResolution) {
        return withMaxResolution(maxResolution.x, maxResolution.y);
    }

    default IPoolableContentImage withMaxResolution(int maxWidth, int maxHeight) {
        return this;
    }
}
