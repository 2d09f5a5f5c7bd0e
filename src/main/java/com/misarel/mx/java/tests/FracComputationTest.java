/*
 * Prints each sample input, its [min, max] range and the value returned for them, to be checked by
 * eye. Float arguments go to fp.fracEps and int arguments go to IntOps.fracExc; Java picks the
 * overload from the literal types alone.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.fp;

final class FracComputationTest {

    //region Entry Point Members
    public static void main(final String[] args) {

        //--  -- --------------- -- --
        //-- Float-Precision Tests --
        //--  -- --------------- -- --
        // region
        doComputation(-01.0f, 0.0f, 1.0f);
        doComputation( 00.0f, 0.0f, 1.0f);
        // The leading zeros only line the calls up. Floating-point literals are always decimal,
        // unlike an int literal such as 010, which would be octal.
        doComputation( 00.5f, 0.0f, 1.0f);
        doComputation( 01.5f, 0.0f, 1.0f);
        doComputation( 02.5f, 0.0f, 1.0f);
        doComputation( 05.0f, 0.0f, 1.0f);
        doComputation(-05.0f, 0.0f, 1.0f);
        doComputation(-05.6f, 0.0f, 1.0f);

        doComputation(368.0f, -180.0f, 180.0f);
        doComputation(-368.0f, -180.0f, 180.0f);
        // endregion
        //-- -- ----------------- -- --
        //--- Integer-Precision Tests ---
        //-- -- ----------------- -- --
        // region
        doComputation( 0, 0, 5);
        // These int cases fall below, on and above the [0, 5] bounds.
        doComputation(-1, 0, 5);
        doComputation(-2, 0, 5);
        doComputation( 1, 0, 5);
        doComputation( 4, 0, 5);
        doComputation( 5, 0, 5);
        doComputation( 6, 0, 5);
        // endregion
    }
    //endregion

    //region Implementation Subroutines
    private static void doComputation(final float input, final float min, final float max) {
        System.out.println(input + " -> [" + min + ", " + max + "] -> " + fp.fracEps(input, min, max));
    }

    private static void doComputation(final int input, final int min, final int max) {
        System.out.println(input + " -> [" + min + ", " + max + "] -> " + IntOps.fracExc(input, min, max));
    }
    //endregion
}
