/*
 * Prints ObjectOps.genericEquals for pairs of whitespace strings built as literals, by
 * CharOps.repeat and by char-to-String concatenation, quoting each string so its length is
 * visible.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.CharOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.StringOps;

final class NoBreakSpaceVsSpaceComparisonTest {

    private static void evaluate(final String a, final String b) {

        System.out.println(StringOps.formatCSharpStyle("evaluate(...) --> a: \"{0}\" --- b: \"{1}\" --- Result: {2}", a, b, ObjectOps.genericEquals(a, b)));
    }

    public static void main(final String[] args) {

        evaluate(" ", " ");
        evaluate("  ", "  ");

        evaluate(" ", CharOps.repeat(' ', 1));
        evaluate("  ", CharOps.repeat(' ', 2));

        // Adding "" to the char turns it into a one-character String through string concatenation.
        evaluate(" ", ' ' + "");
        evaluate("  ", ' ' + "" + ' ');
    }
}
