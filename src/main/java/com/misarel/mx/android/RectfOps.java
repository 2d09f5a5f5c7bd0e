/*
 * Float counterparts of the Rect helpers for android.graphics.RectF, with no rounding. Getters
 * copy position, centre or size into a Vector2f, either the caller's or a new one, and setters
 * move or resize the rect in place. subdivide splits along one axis into equal tiles. Moves save
 * width and height first and restore them through setSizeOf, which measures right and bottom from
 * the current left and top.
 */
package com.misarel.mx.android;

import android.graphics.RectF;

import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.UnexpectedDeclarationException;
import com.misarel.mx.java.vecMathUtil.Axis2;
import com.misarel.mx.java.vecMathUtil.Vector2fOps;
import com.misarel.mx.java.vecmath.Vector2f;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class RectfOps
{
    private RectfOps() { }

    public static void getTopLeftFrom(RectF subject, Vector2f dest)
    { dest.x = subject.left; dest.y = subject.top; }
    // Allocates a new Vector2f on each call; the overload taking a dest avoids that allocation.
    public static Vector2f getTopLeftFrom(RectF subject)
    {
        Vector2f output = new Vector2f();
        getTopLeftFrom(subject, output);
        return output;
    }

    public static void getCenterFrom(RectF subject, Vector2f dest)
    { dest.x = subject.centerX(); dest.y = subject.centerY(); }
    public static Vector2f getCenterFrom(RectF subject)
    {
        Vector2f output = new Vector2f();
        getCenterFrom(subject, output);
        return output;
    }

    public static void getSizeFrom(RectF subject, Vector2f dest)
    { dest.x = subject.width(); dest.y = subject.height(); }
    public static Vector2f getSizeFrom(RectF subject)
    {
        Vector2f output = new Vector2f();
        getSizeFrom(subject, output);
        return output;
    }

    public static void setTopLeftOf(RectF subject, float newPositionX, float newPositionY)
    {
        float width = subject.width();
        float height = subject.height();
        subject.left = newPositionX; subject.top = newPositionY;
        setSizeOf(subject, width, height);
    }
    public static void setTopLeftOf(RectF subject, Vector2f newPosition)
    { setTopLeftOf(subject, newPosition.x, newPosition.y); }

    public static void setCenterOf(RectF subject, float newCenterX, float newCenterY)
    {
        float width = subject.width();
        float height = subject.height();
        // Left and top sit half the size before the centre: a width of 10 centred at 0 gives left
        // -5 and, after setSizeOf, right 5.
        subject.left = newCenterX - width * 0.5f;
        subject.top = newCenterY - 0.5f * height;
        setSizeOf(subject, width, height);
    }
    public static void setCenterOf(RectF subject, Vector2f newCenter) {
        setCenterOf(subject, newCenter.x, newCenter.y);
    }

    public static void setSizeOf(RectF subject, float X, float Y)
    { subject.right = subject.left + X; subject.bottom = subject.top + Y; }
    public static void setSizeOf(RectF subject, Vector2f size)
    { setSizeOf(subject, size.x, size.y); }

    public static void scaleFromCenter(RectF subject, float factor)
    {
        float centerX = subject.centerX();
        float centerY = subject.centerY();
        // setSizeOf grows from the fixed left and top, which shifts the centre, so the saved
        // centre is restored afterwards: 0..10 with a factor of 2 becomes -5..15.
        setSizeOf(subject, subject.width() * factor, subject.height() * factor);
        setCenterOf(subject, centerX, centerY);
    }


    public static RectF[] subdivide(RectF subject, Axis2 axis, int nSubdivisions)
    {
        if(nSubdivisions < 1) throw new ArgumentOutOfBoundsException("nSubdivisions < 1");

        // A single tile is returned as a copy of the input rather than the input itself.
        if(nSubdivisions == 1) { return new RectF[] { new RectF(subject) }; }
        Vector2f topLeft = new Vector2f();
        RectfOps.getTopLeftFrom(subject, topLeft);
        Vector2f subdivSize = new Vector2f();
        RectfOps.getSizeFrom(subject, subdivSize);

        switch (axis)
        {
            // Only the chosen axis is divided; any Axis2 value other than X or Y throws.
            case X: subdivSize.x = subdivSize.x / (float)nSubdivisions; break;
            case Y: subdivSize.y = subdivSize.y / (float)nSubdivisions; break;
            default: throw new UnexpectedDeclarationException();
        }
        Vector2f axializedlayoutStep = new Vector2f(subdivSize);
        Vector2fOps.scaleXyOf(axializedlayoutStep, axis.toVector2f());

        RectF[] output = new RectF[nSubdivisions];
        for (int i = 0; i < nSubdivisions; ++i) {
            output[i] = new RectF();
            // Tile i starts i steps from the top-left, where the step is the tile size scaled
            // component-wise by the axis vector; with no rounding, a step of 2.5 along x gives
            // starts of 0, 2.5, 5 and 7.5.
            RectfOps.setTopLeftOf(output[i],
                    topLeft.x + (axializedlayoutStep.x * i),
                    topLeft.y + (axializedlayoutStep.y * i)
            );
            RectfOps.setSizeOf(output[i], subdivSize);
        }
        return output;
    }

    public static RectF[][] subdivideXY(RectF subject,
                                        int nColumns, int nRows)
    {
        if(nColumns < 1) throw new ArgumentOutOfBoundsException("nColumns < 1");
        if(nRows < 1) throw new ArgumentOutOfBoundsException("nRows < 1");

        RectF[] xSubdiv = subdivide(subject, Axis2.X, nColumns);
        // Indexed [column][row]; each column tile is split along Y into nRows rows.
        RectF[][] output = new RectF[nColumns][];

        for (int x = 0; x < nColumns; ++x) {
            output[x] = subdivide(xSubdiv[x], Axis2.Y, nRows);
        }
        return output;
    }
}
