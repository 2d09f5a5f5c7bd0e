/*
 * Reads, moves, resizes, insets, scales and splits android.graphics.Rect values, either in place
 * or into new rectangles. Float inputs become int coordinates through Math.round, with each value
 * rounded on its own. Moves keep the size by saving width and height first and rebuilding right
 * and bottom through setSizeOf. subdivide builds evenly stepped tiles from a float step, and
 * subdivideXY splits into columns and then splits each column into rows.
 */
package com.misarel.mx.android;

import android.graphics.Rect;
import android.graphics.RectF;

import com.misarel.mx.java.InsetsCompat;
import com.misarel.mx.java.InsetsFpCompat;
import com.misarel.mx.java.Int2d;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.UnexpectedDeclarationException;
import com.misarel.mx.java.vecMathUtil.Axis2;
import com.misarel.mx.java.vecMathUtil.Vector2fOps;
import com.misarel.mx.java.vecmath.Vector2f;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class RectOps
{
    private RectOps() { }

    // The point is rounded to whole pixels before testing, so 4.6 tests as 5; Rect.contains
    // includes left and top but excludes right and bottom.
    public static boolean containsPointF(Rect subject, float pointX, float pointY)
    { return subject.contains(Math.round(pointX), Math.round(pointY)); }
    public static boolean containsPoint(Rect subject, Vector2f point)
    { return subject.contains(Math.round(point.x), Math.round(point.y)); }

    public static void scale(Rect subject, float scalingFactor)
    {
        // Coordinates scale about the origin, not the rect's centre: left 10 and right 20 with a
        // factor of 1.5 become 15 and 30.
        subject.left =      Math.round(subject.left * scalingFactor);
        subject.top =       Math.round(subject.top * scalingFactor);
        subject.right =     Math.round(subject.right * scalingFactor);
        subject.bottom =    Math.round(subject.bottom * scalingFactor);
    }

    public static void inset(Rect subject, InsetsCompat insets)
    {
        subject.left += insets.left;
        subject.top += insets.top;
        subject.right -= insets.right;
        subject.bottom -= insets.bottom;
    }

    public static void insetF(Rect subject, InsetsFpCompat insets)
    { inset(subject, insets.toIntInsetsRounded()); }

    // Rect.inset moves left and right in by dx and top and bottom in by dy, so a dx of 2.4 rounds
    // to 2 and narrows the width by 4.
    public static void insetF(Rect subject, float dx, float dy)
    { subject.inset(Math.round(dx), Math.round(dy)); }

    public static void insetF(Rect subject, float delta)
    { insetF(subject, delta, delta); }

    public static void getTopLeftFrom(Rect subject, Vector2f dest)
    { dest.x = subject.left; dest.y = subject.top; }

    public static void getCenterFrom(Rect subject, Vector2f dest)
    { dest.x = subject.centerX(); dest.y = subject.centerY(); }

    public static void getSizeFrom(Rect subject, Vector2f dest)
    { dest.x = subject.width(); dest.y = subject.height(); }

    public static void setTopLeftOf(Rect subject, int newPositionX, int newPositionY)
    {
        // Width and height are captured before left and top change; setSizeOf then rebuilds right
        // and bottom, so the rect moves without resizing.
        int width = subject.width();
        int height = subject.height();
        subject.left = newPositionX; subject.top = newPositionY;
        setSizeOf(subject, width, height);
    }

    public static void setTopLeftOf(Rect subject, Vector2f newPosition)
    { setTopLeftOf(subject, Math.round(newPosition.x), Math.round(newPosition.y)); }

    // Integer division halves the size: a width of 5 gives 2, so centring on x 10 puts left at 8
    // and right at 13.
    public static void setCenterOf(Rect subject, int newPositionX, int newPositionY)
    { setTopLeftOf(subject, newPositionX - (subject.width() / 2),
            newPositionY - (subject.height() / 2)); }

    public static void setCenterOf(Rect subject, Vector2f newPosition)
    { setCenterOf(subject, Math.round(newPosition.x), Math.round(newPosition.y)); }

    // Right and bottom are measured from the current left and top, so the position must be set
    // before the size.
    public static void setSizeOf(Rect subject, int X, int Y)
    { subject.right = subject.left + X; subject.bottom = subject.top + Y; }
    public static void setSizeOf(Rect subject, Int2d size)
    { setSizeOf(subject, size.X, size.Y); }
    public static void setSizeOf(Rect subject, Vector2f size)
    { setSizeOf(subject, Math.round(size.x), Math.round(size.y)); }


    public static Rect[] subdivide(Rect subject, Axis2 axis, int nSubdivisions)
    {
        // Fewer than one tile is rejected; exactly one returns a new copy rather than the input
        // itself.
        if(nSubdivisions < 1) throw new ArgumentOutOfBoundsException("nSubdivisions < 1");

        if(nSubdivisions == 1) { return new Rect[] { new Rect(subject) }; }
        Vector2f topLeft = new Vector2f();
        RectOps.getTopLeftFrom(subject, topLeft);
        Vector2f subdivSize = new Vector2f();
        RectOps.getSizeFrom(subject, subdivSize);

        // Only the chosen axis is divided, so each tile keeps the full extent on the other axis;
        // an Axis2 value other than X or Y throws.
        switch (axis) {
            case X: subdivSize.x = subdivSize.x / (float)nSubdivisions; break;
            case Y: subdivSize.y = subdivSize.y / (float)nSubdivisions; break;
            default: throw new UnexpectedDeclarationException();
        }
        Vector2f axializedlayoutStep = new Vector2f(subdivSize);
        // The step is the tile size scaled component-wise by the axis vector, and tile i starts at
        // topLeft plus i steps.
        Vector2fOps.scaleXyOf(axializedlayoutStep, axis.toVector2f());

        Rect[] output = new Rect[nSubdivisions];
        for (int i = 0; i < nSubdivisions; ++i) {
            output[i] = new Rect();
            // Each start is rounded on its own while the size is rounded once: a 10-wide rect in 3
            // columns with a step of 3.333 along x gives starts of 0, 3 and 7, each 3 wide.
            RectOps.setTopLeftOf(output[i],
                    Math.round(topLeft.x + (axializedlayoutStep.x * i)),
                    Math.round(topLeft.y + (axializedlayoutStep.y * i))
            );
            RectOps.setSizeOf(output[i], subdivSize);
        }
        return output;
    }

    public static Rect[][] subdivideXY(Rect subject,
                                       int nColumns, int nRows)
    {
        if(nColumns < 1) throw new ArgumentOutOfBoundsException("nColumns < 1");
        if(nRows < 1) throw new ArgumentOutOfBoundsException("nRows < 1");


        Rect[] xSubdiv = subdivide(subject, Axis2.X, nColumns);
        // The result is indexed [column][row]; each column tile is split along Y into nRows rows.
        Rect[][] output = new Rect[nColumns][];

        for (int x = 0; x < nColumns; ++x) {
            output[x] = subdivide(xSubdiv[x], Axis2.Y, nRows);
        }
        return output;
    }

    public static boolean hasPositiveArea(Rect subject)
    {
        if(subject.width() <= 0) { return false; }
        if(subject.height() <= 0) { return false; }
        return true;
    }

    public static Rect fromFpRect(RectF fpRect, Func1<Float, Integer> conversionFunc)
    {
        Rect output = new Rect();

        // conversionFunc decides how each float edge becomes an int; fromRounded passes
        // Math::round, so 1.5 becomes 2.
        output.left = conversionFunc.invoke(fpRect.left);
        output.top = conversionFunc.invoke(fpRect.top);
        output.right = conversionFunc.invoke(fpRect.right);
        output.bottom = conversionFunc.invoke(fpRect.bottom);
        return output;
    }

    public static Rect fromRounded(RectF fpRect)
    { return fromFpRect(fpRect, Math::round); }
}
