/*
 * Prints IntOps.pow(2, exp) for exp from -1 to 3. When pow throws, the exception's class display
 * name is printed in place of a number, so one failing case doesn't stop the remaining calls.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.StringOps;

@SuppressWarnings("SameParameterValue")
final class IntOpsPowTest {

    /* --- // Entry Point // --- */

    // region

    public static void main(final String[] args) {

        // 2 to the power -1 is 0.5, which no int can hold, so this case shows how pow handles it.
        evaluate(2, -1);
        evaluate(2, 0);
        evaluate(2, 1);
        evaluate(2, 2);
        evaluate(2, 3);
    }

    // endregion

    /* --- // Implementation // --- */

    // region

    private static void evaluate(final int base, final int exp) {

        String result;

        try {

            result = Integer.toString(IntOps.pow(base, exp));
        }
        catch (final Exception exception) {

            result = ClassOps.composeDisplayNameFor(exception.getClass());
        }

        System.out.println(StringOps.formatCSharpStyle("evaluate(...) --> base={0} --- exp={1} --- result={2}", base, exp, result));
    }

    // endregion
}
