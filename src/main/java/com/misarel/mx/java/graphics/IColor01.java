/*
 * Read access to a colour, plus a Mutable sub-interface whose setters return the concrete type so
 * calls chain, as in setR(1f).setA(0.5f).
 */
package com.misarel.mx.java.graphics;

/**
 * A colour with red, green, blue and alpha each in [0, 1].
 */
public interface IColor01
{
    float getR();
    float getG();
    float getB();
    float getA();

    interface Mutable<TSelf extends Mutable<TSelf>> extends IColor01
    {
        TSelf setR(float value);
        TSelf setG(float value);
        TSelf setB(float value);
        TSelf setA(float value);
    }
}
