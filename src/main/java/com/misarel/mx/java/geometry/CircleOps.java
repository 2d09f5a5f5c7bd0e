/*
 * Static helpers for circles: shrinking an editable circle's radius, testing whether a point lies
 * in a circle, and copying one circle into another. Each containsPoint overload unpacks its center
 * from a Vec2, a Vector2f or an ICircle2f and delegates to the five-float version. That version
 * compares fp.magSquared of center and point with fp.squared of the radius using <=, so equal
 * values count as contained.
 */
package com.misarel.mx.java.geometry;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.vecMathUtil.Vec2;
import com.misarel.mx.java.vecmath.Vector2f;

public final class CircleOps {
    private CircleOps(){
    }

    /**
     * Passes radius minus amount to setRadius with no bound. For example, radius 3 and amount 5
     * request -2, and a negative amount grows the circle.
     */
    public static void inset(ICircle2f.Editable circle, float amount) {
        circle.setRadius(circle.getRadius() - amount);
    }

    /**
     * Same subtraction, but the result goes through clampRadiusFunc before setRadius, so the
     * caller picks the limit.
     */
    public static void inset(ICircle2f.Editable circle, float amount, Func1<Float, Float> clampRadiusFunc) {
        circle.setRadius(clampRadiusFunc.invoke(circle.getRadius() - amount));
    }

    public static boolean containsPoint(float xCenter, float yCenter, float radius, float x, float y) {
        return fp.magSquared(xCenter, yCenter, x, y) <= fp.squared(radius);
    }

    public static boolean containsPoint(Vec2 center, float radius, float x, float y) {
        return containsPoint(center.getX(), center.getY(), radius, x, y);
    }

    public static boolean containsPoint(Vector2f center, float radius, float x, float y) {
        return containsPoint(center.x, center.y, radius, x, y);
    }

    public static boolean containsPoint(ICircle2f circle, float x, float y) {
        return containsPoint(circle.getCenterX(), circle.getCenterY(), circle.getRadius(), x, y);
    }

    /**
     * Copies center x, center y and radius through the getters and setters, so dest describes the
     * same circle without holding a reference to src.
     */
    public static void assignValuesTo(ICircle2f.Editable dest, ICircle2f src){
        dest.setCenterX(src.getCenterX());
        dest.setCenterY(src.getCenterY());
        dest.setRadius(src.getRadius());
    }
}
