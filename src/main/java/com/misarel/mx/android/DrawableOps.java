/*
 * Static helper that packs a drawable's intrinsic width and height into an Int2 pair; the private
 * constructor prevents instances.
 */
package com.misarel.mx.android;

import android.graphics.drawable.Drawable;
import android.renderscript.Int2;

public final class DrawableOps
{
    private DrawableOps() {}

    /** The drawable's intrinsic width and height (-1 where it has none). */
    public static Int2 getIntrinsicDimensionsOf(Drawable drawable)
    {
        return new Int2(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
