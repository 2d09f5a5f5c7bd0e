/*
 * Generic helpers that write channels into an existing IColor01.Mutable and return that same
 * instance, so they chain with its fluent setters. setRGBA is the core; assignTo copies another
 * color through it, and assignLerpResultTo interpolates each channel separately with fp.lerp
 * before writing.
 */
package com.misarel.mx.java.graphics;

import com.misarel.mx.java.fp;
import com.misarel.mx.java.markerAnnotations.NonAlloc;

public final class ColorOps {
    private ColorOps(){
    }

    @NonAlloc
    public static <T extends IColor01.Mutable<T>> T setRGBA(T thizz, float r, float g, float b, float a){
        return thizz
                .setR(r)
                .setG(g)
                .setB(b)
                .setA(a);
    }

    @NonAlloc
    public static <T extends IColor01.Mutable<T>> T assignTo(T thizz, IColor01 src){
        return setRGBA(
                thizz,
                src.getR(),
                src.getG(),
                src.getB(),
                src.getA()
        );
    }

    @NonAlloc
    public static <T extends IColor01.Mutable<T>> T setAlphaOf(T thizz, float alpha){
        return thizz.setA(alpha);
    }

    @NonAlloc
    public static <T extends IColor01.Mutable<T>> T assignLerpResultTo(
            T thizz,
            IColor01 lerpStart,
            IColor01 lerpEnd,
            float lerpParam
    ){
        // All eight reads happen before the first write, so lerpStart or lerpEnd may be thizz. The
        // setRGBA result is dropped and thizz returned, which is the same object for Color01
        // because its setters return this.
        setRGBA(
                thizz,
                fp.lerp(lerpStart.getR(), lerpEnd.getR(), lerpParam),
                fp.lerp(lerpStart.getG(), lerpEnd.getG(), lerpParam),
                fp.lerp(lerpStart.getB(), lerpEnd.getB(), lerpParam),
                fp.lerp(lerpStart.getA(), lerpEnd.getA(), lerpParam)
        );
        return thizz;
    }
}
