package com.misarel.mx.java.graphics;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.fp;

public enum ColorSpace {
    LINEAR,
    GAMMA;

    /**
     * Applies gamma-to-linear conversion on the given arg.
     *
     * @param arg Arg to apply gamma-to-linear conversion on. Value will be clamped to the range [0, 1].
     * @return Linear equivalent of inputted arg.
     */
    public static float gammaToLinear(float arg){
        // Example: 0.5 becomes about 0.218; inputs above 1 give 1 and inputs below 0 give 0.
        return fp.pow(fp.clamp01(arg), 2.2F);
    }

    /**
     * Applies linear-to-gamma conversion on the given arg.
     *
     * @param arg Arg to apply linear-to-gamma conversion on. Value will be clamped to the range [0, 1].
     * @return Gamma equivalent of inputted arg.
     */
    public static float linearToGamma(float arg){
        return fp.pow(fp.clamp01(arg), HwDisplayConst.Common.LINEAR_TO_GAMMA_EXP);
    }

    public static float convert(float value, ColorSpace from, ColorSpace to){
        // Null checks come first because switching on a null enum would throw a
        // NullPointerException instead.
        if(from == null)
            throw new NullArgumentException("from");
        if(to == null)
            throw new NullArgumentException("to");

        switch (from){
            case LINEAR : {
                switch (to) {
                    case LINEAR:
                        // A same-space conversion returns the input untouched, without the
                        // clamping that the cross-space paths apply.
                        return value;
                    case GAMMA:
                        return linearToGamma(value);
                    default:
                        throw new NotImplementedException(to);
                }
            }
            case GAMMA : {
                switch (to) {
                    case LINEAR:
                        return gammaToLinear(value);
                    case GAMMA:
                        return value;
                    default:
                        throw new NotImplementedException(to);
                }
            }
            // Reached only if a constant is added to this enum without extending the switch.
            default:
                throw new NotImplementedException(from);
        }
    }
}
