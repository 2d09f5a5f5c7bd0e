/*
 * Mutable RGBA color: each setter passes its value through fp.clamp01 before storing it and
 * returns this, so calls chain as in ColorOps. A new instance starts with all four channels at 0,
 * the float default.
 */
package com.misarel.mx.java.graphics;

import com.misarel.mx.java.fp;

public final class Color01 implements IColor01.Mutable<Color01> {
    public Color01() {
    }
    //region fields/properties
    private float red;
    private float green;
    private float blue;
    private float alpha;
    //endregion

    @Override
    public float getR() {
        return red;
    }

    @Override
    public float getG() {
        return green;
    }

    @Override
    public float getB() {
        return blue;
    }

    @Override
    public float getA() {
        return alpha;
    }

    @Override
    public Color01 setR(float value) {
        red = fp.clamp01(value);
        return this;
    }

    @Override
    public Color01 setG(float value) {
        green = fp.clamp01(value);
        return this;
    }

    @Override
    public Color01 setB(float value) {
        blue = fp.clamp01(value);
        return this;
    }

    @Override
    public Color01 setA(float value) {
        alpha = fp.clamp01(value);
        return this;
    }
}
