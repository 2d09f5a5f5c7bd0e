/*
 * Adds an integer rectangle or a circle to an Android Path by unpacking their fields into
 * Path.addRect and Path.addCircle, passing the caller's winding direction through unchanged.
 */
package com.misarel.mx.android;

import android.graphics.Path;
import android.graphics.Rect;

import com.misarel.mx.java.geometry.ICircle2f;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class PathOps
{
    private PathOps() { }

    public static void addIntRectTo(Path subject, Rect rect, Path.Direction direction)
    { subject.addRect(rect.left, rect.top, rect.right, rect.bottom, direction); }

    public static void addCircleTo(Path subject, ICircle2f circle, Path.Direction direction)
    { subject.addCircle(circle.getCenterX(), circle.getCenterY(), circle.getRadius(), direction); }
}
