/*
 * Renders a View into a Bitmap or onto a Canvas without needing a parent's layout pass. Each
 * render first measures the View with no size limits, lays it out at that measured size, then
 * draws it. The try variants first check that the measured area is positive. The handler variant
 * draws into a bitmap that comes from an optional pool or is newly created, then passes it to a
 * callback.
 */
package com.misarel.mx.android.uiUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Int2;
import android.view.View;

import androidx.annotation.Nullable;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.bitmapPooling.IBitmapPool;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

/**
 * This utility's function is to render a View [to a Bitmap|onto a Canvas].
 */
public final class ViewRenderOps
{
    private ViewRenderOps() { }

    /**
     * Measuring with UNSPECIFIED and size 0 puts no limit on either axis, so the View reports the
     * size its content asks for.
     */
    public static void autoMeasure(View subject) {
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        subject.measure(measureSpec, measureSpec);
    }

    /**
     * Measures and lays out a View at its implicit size so that it can be rendered.
     */
    @PendingTests
    public static void setUpForRendering(View subject) {
        // If the View wasn't provided a size by the caller, it's necessary for the View to be
        // able to determine an implicit size for itself.
        autoMeasure(subject);

        // Lay the View out at its measured size.
        subject.layout(0, 0, subject.getMeasuredWidth(), subject.getMeasuredHeight());

        // requestLayout schedules a new layout pass, so a View that sits in a hierarchy gets laid
        // out again by its parent afterwards.
        subject.requestLayout();
    }

    public static Int2 computeRenderDimensions(View subject) {
        setUpForRendering(subject);
        return new Int2(subject.getMeasuredWidth(), subject.getMeasuredHeight());
    }

    public static boolean canRenderToBitmap(View subject) {
        final Int2 size = computeRenderDimensions(subject);

        // A zero width or height gives a product of 0 and so false; for example, 200 by 0 pixels
        // cannot back a bitmap.
        return size.x * size.y > 0;
    }

    @PendingTests
    public static void renderOntoCanvas(View subject, Canvas canvas) {
        setUpForRendering(subject);

        // Re-applies the bounds that setUpForRendering just set, from (0, 0) to the measured size,
        // right before drawing.
        subject.layout(subject.getLeft(), subject.getTop(), subject.getRight(), subject.getBottom());

        subject.draw(canvas);

        subject.requestLayout();
    }

    public static void renderToBitmap(View subject, Bitmap destination) {
        renderOntoCanvas(subject, new Canvas(destination));
    }

    public static Bitmap renderToBitmap(View subject) {
        // The bitmap is sized from the View's current measured size, so the View must already have
        // been measured; the nullable try variant makes sure of this by calling canRenderToBitmap
        // first.
        final Bitmap bitmap = Bitmap.createBitmap(
            subject.getMeasuredWidth(), subject.getMeasuredHeight(), Bitmap.Config.ARGB_8888
        );
        renderToBitmap(subject, bitmap);
        return bitmap;
    }

    public static boolean tryRenderToBitmap(View subject, Bitmap destination) {
        if (!canRenderToBitmap(subject))
            return false;

        renderToBitmap(subject, destination);
        return true;
    }

    @Nullable
    public static Bitmap tryRenderToBitmap(View subject) {
        if (!canRenderToBitmap(subject))
            return null;

        return renderToBitmap(subject);
    }

    public static boolean tryRenderToBitmap(View subject,
        @Nullable IBitmapPool optionalBitmapPool, BitmapRequestResultHandler resultHandler)
    {
        if      (subject       == null) throw new NullArgumentException("subject");
        else if (resultHandler == null) throw new NullArgumentException("resultHandler");

        if (!canRenderToBitmap(subject)) {
            resultHandler.onNoResult();
            return false;
        }

        final Int2 requiredResolution = computeRenderDimensions(subject);
        final TempBitmapResultHolder tempResult = prepareTempBitmapResult(
            requiredResolution, Bitmap.Config.ARGB_8888, optionalBitmapPool, true
        );
        renderToBitmap(subject, tempResult.getBitmap());

        // The handler is called before notifyDoneWithResult, so it gets the bitmap while the
        // holder, created with releaseWhenDone true, has not yet been told the result is finished.
        resultHandler.onResult(tempResult.getBitmap(), false);

        tempResult.notifyDoneWithResult();

        return true;
    }

    private static TempBitmapResultHolder prepareTempBitmapResult(Int2 resolution,
        Bitmap.Config config, @Nullable IBitmapPool optionalBitmapPool, boolean releaseWhenDone)
    {
        // With a pool, a bitmap of the required size and config is acquired from it; without one,
        // a new bitmap of that size and config is created.
        if (optionalBitmapPool != null) {
            return TempBitmapResultHolder.create(
                optionalBitmapPool.acquireInstance(resolution, config), releaseWhenDone
            );
        }

        return TempBitmapResultHolder.create(
            BitmapOps.createBitmap(resolution, config), releaseWhenDone
        );
    }
}
