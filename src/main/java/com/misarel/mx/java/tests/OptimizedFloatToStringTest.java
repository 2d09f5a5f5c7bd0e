/*
 * Checks a double-to-string formatter against expected text. Each case formats the value with
 * nDecimals decimals and prints the inputs and the expected string on one line. The output is then
 * coloured green when it equals the expected string exactly, or red otherwise. The cases come in
 * sign pairs and cover rounding up, rounding down, carry into a higher digit and kept trailing
 * zeros.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.dp;

@SuppressWarnings("SameParameterValue")
final class OptimizedFloatToStringTest {

    //region ANSI Color Constants
    private static final String ANSI_RESET      = "\u001B[0m";
    private static final String ANSI_BLACK      = "\u001B[30m";
    private static final String ANSI_RED        = "\u001B[31m";
    private static final String ANSI_GREEN      = "\u001B[32m";
    private static final String ANSI_YELLOW     = "\u001B[33m";
    private static final String ANSI_BLUE       = "\u001B[34m";
    private static final String ANSI_PURPLE     = "\u001B[35m";
    private static final String ANSI_CYAN       = "\u001B[36m";
    private static final String ANSI_WHITE      = "\u001B[37m";
    //endregion

    //region Build Subroutines
    private static void evaluate(
            final double value,
            final int nDecimals,
            final String expected) {

        final String output = dp.toString(value, nDecimals);

        System.out.print("value: " + value);
        System.out.print(" --- nDecimals: " + nDecimals);
        System.out.print(" --- expected: " + expected);

        // The check is an exact string match, so a missing trailing zero or an extra one fails.
        // ANSI_RESET follows so later text is not coloured.
        if (output.equals(expected))
            System.out.println(" --- result: " + ANSI_GREEN + output + ANSI_RESET);
        else
            System.out.println(" --- result: " + ANSI_RED + output + ANSI_RESET);
    }
    //endregion

    //region Entry Point & Tests
    public static void main(final String[] args) {

        evaluate(00.0, 0, "0");
        evaluate(10.0, 1, "10.0");

        evaluate(  50.312, 2,  "50.31");
        evaluate( -50.312, 2, "-50.31");

        evaluate(520.582, 1,  "520.6");
        evaluate(-520.582, 1, "-520.6");

        // 520.582 rounds to 521 and -520.582 to -521, so the expected rounding acts on the
        // magnitude and keeps the sign.
        evaluate(520.582, 0,  "521");
        evaluate(-520.582, 0, "-521");

        evaluate(520.482, 0,  "520");
        evaluate(-520.482, 0, "-520");

        evaluate(3633.101, 2,   "3633.10");
        evaluate(-3633.101, 2, "-3633.10");

        evaluate(3633.1045, 2, "3633.10");
        evaluate(-3633.1045, 2, "-3633.10");

        // The third decimal 9 rounds up and carries into the tenths, and the result keeps both
        // decimals as "3633.10".
        evaluate(3633.099, 2, "3633.10");
        evaluate(-3633.099, 2, "-3633.10");
    }
    //endregion
}
