/*
 * Prints Math.abs of zero, a positive value, a negative value and both int extremes.
 */
package com.misarel.mx.java.tests;

@SuppressWarnings("SameParameterValue")
final class IntegerWrapToPositiveTests {

    private static void evaluate(final int input) {

        String result;

        try {

            result = Integer.toString(Math.abs(input));
        }
        catch (final Exception exception) {

            result = exception.getClass().getSimpleName();
        }

        System.out.println("evaluate(...) --> input: " + input + " --- result: " + result);
    }

    public static void main(final String[] args) {

        evaluate(0);
        evaluate(23456);
        evaluate(-654321);

        evaluate(Integer.MAX_VALUE);
        // Math.abs returns -2147483648 unchanged here, because +2147483648 doesn't fit in an int.
        // It throws nothing, so the catch branch isn't taken.
        evaluate(Integer.MIN_VALUE);
    }
}
