/*
 * Float versions of the dpVec distances: the inputs stay double, the result is computed in double,
 * and it is narrowed to float only at the end.
 */
package com.misarel.mx.java;

public final class fpVec {

    private fpVec() {
    }

    public static float sqrDist2D(double startX, double startY, double endX, double endY) {

        return (float) dpVec.sqrDist2D(startX, startY, endX, endY);
    }

    public static float dist2D(double startX, double startY, double endX, double endY) {

        return (float) dpVec.dist2D(startX, startY, endX, endY);
    }
}
