/*
 * Exposes a mutable Rect through the ReadableRect getters; each getter reads Internal's field on
 * every call, so edits to Internal show up immediately.
 */
package com.misarel.mx.android;

import android.graphics.Rect;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class RectWrapper extends ReadableRect
{
    public final Rect Internal = new Rect();

    @Override
    public int getLeft() { return Internal.left; }
    @Override
    public int getTop() { return Internal.top; }
    @Override
    public int getRight() { return Internal.right; }
    @Override
    public int getBottom() { return Internal.bottom; }
}
