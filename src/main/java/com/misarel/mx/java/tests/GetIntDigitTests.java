/*
 * Prints IntOps.getDigit for the five-digit value 50293 at digit indices 0 through 8, so the last
 * four calls ask for indices past its five digits.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.IntOps;

final class GetIntDigitTests {

    //region Test Methods
    private static void evaluate(final int value, final int iDigit) {

        System.out.println("evaluate(...) --> value: " + value + " --- iDigit: " + iDigit + " --- result: " + IntOps.getDigit(value, iDigit));
    }
    //endregion

    //region Entry Point Members
    public static void main(final String[] args) {

        evaluate(50293, 0);
        evaluate(50293, 1);
        evaluate(50293, 2);
        evaluate(50293, 3);
        evaluate(50293, 4);
        evaluate(50293, 5);
        evaluate(50293, 6);
        evaluate(50293, 7);
        evaluate(50293, 8);
    }
    //endregion
}
