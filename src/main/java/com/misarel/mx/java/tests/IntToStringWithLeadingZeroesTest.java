/*
 * Prints IntOps.toStringWithLeadingZeros for 0, 1, 9, 10, 99, 100 and their negatives at minimum
 * lengths 2 and 3. Each value therefore falls short of, meets or passes the requested length with
 * its digits alone.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.IntOps;

@SuppressWarnings("SameParameterValue")
final class IntToStringWithLeadingZeroesTest {

    private static void evaluate(final int value, final int minOutputLength) {

        System.out.println("evaluate(...) --> value: " + value + " --- minOutputLength: " + minOutputLength + " --- result: " + IntOps.toStringWithLeadingZeros(value, minOutputLength));
    }

    public static void main(final String[] args) {

        evaluate(0,  1);

        evaluate(0,  2);
        evaluate(1,  2);
        evaluate(9,  2);
        evaluate(10, 2);
        evaluate(99, 2);
        evaluate(100, 2);

        // The negative cases show how the minus sign counts against the padding, e.g. -9 at length
        // 2.
        evaluate(-1,   2);
        evaluate(-9,   2);
        evaluate(-10,  2);
        evaluate(-99,  2);
        evaluate(-100, 2);

        evaluate(0,  3);
        evaluate(1,  3);
        evaluate(9,  3);
        evaluate(10, 3);
        evaluate(99, 3);
        evaluate(100, 3);

        evaluate(-1,   3);
        evaluate(-9,   3);
        evaluate(-10,  3);
        evaluate(-99,  3);
        evaluate(-100, 3);
    }
}
