/*
 * A holder of display constants.
 */
package com.misarel.mx.java.graphics;

/**
 * Constants of typical display hardware.
 */
public final class HwDisplayConst
{
    private HwDisplayConst() {}

    /**
     * Raising a linear 0.5 to the power LINEAR_TO_GAMMA_EXP gives an encoded value of about 0.73.
     */
    public static final class Common
    {
        private Common() {}

        /** Displays decode with gamma 2.2, so linear values are encoded with 1/2.2. */
        public static final float LINEAR_TO_GAMMA_EXP = 1f / 2.2f;
    }
}
