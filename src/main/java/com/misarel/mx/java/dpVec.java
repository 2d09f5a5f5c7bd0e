/*
 * Planar distances: sqrDist2D sums the squared axis differences and dist2D takes its root, so
 * (1,1) to (4,5) gives 25 and 5.
 */
package com.misarel.mx.java;

public final class dpVec {

    private dpVec() {
    }

    public static double sqrDist2D(double startX, double startY, double endX, double endY) {

        return dp.pow2(endX - startX) + dp.pow2(endY - startY);
    }

    public static double dist2D(double startX, double startY, double endX, double endY) {

        return Math.sqrt(sqrDist2D(startX, startY, endX, endY));
    }
}
