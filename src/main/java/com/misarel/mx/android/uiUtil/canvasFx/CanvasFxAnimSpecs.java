/*
 * Holds the public mutable settings of one canvas animation; _assertIsUsable checks the only
 * required field.
 */
package com.misarel.mx.android.uiUtil.canvasFx;

import android.graphics.Canvas;
import androidx.annotation.Nullable;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.AssertionFailureException;
import com.misarel.mx.java.miscUtil.AbstractCloneable;
import com.misarel.mx.java.time.TimeSpan;

/**
 * What a CanvasFxAnimPlayer plays: a draw handler over playback time, a duration (none: plays
 * until cleared), fill rules and end callbacks.
 */
public final class CanvasFxAnimSpecs extends AbstractCloneable<CanvasFxAnimSpecs> {

    public interface DrawHandler {
        /** Draws the frame at the playback time t01 in [0, 1]. */
        void onDraw(Canvas canvas, float t01);
    }

    /**
     * Required: _assertIsUsable throws while it is null.
     */
    public DrawHandler drawHandler;
    @Nullable public TimeSpan finiteDuration;
    /** Shows the first frame before time starts to pass. */
    public boolean fillBefore;
    /** Keeps the last frame shown once after the end. */
    public boolean fillAfter;
    @Nullable public Action onStopped;
    @Nullable public Action onCompleted;

    /**
     * Checks only drawHandler; every other field may stay null or false.
     */
    public void _assertIsUsable() {
        if (drawHandler == null)
            throw new AssertionFailureException("drawHandler == null");
    }
}
