/*
 * Prints the result of Percentage.fromFraction for an ordinary fraction, a zero numerator and zero
 * denominators.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.Percentage;

final class FloatNanAndInfinityToStringTests
	{
	public static void main(final String[] args)
		{
		evaluatePercentageFromFraction(12.0, 15.0);
		evaluatePercentageFromFraction(0.0, 15.0);
		// In plain double arithmetic, 12.0/0.0, 0.0/0.0 and -12.0/0.0 give Infinity, NaN and
		// -Infinity. These rows show what Percentage prints for those fractions.
		evaluatePercentageFromFraction(12.0, 0.0);
		evaluatePercentageFromFraction(0.0, 0.0);
		evaluatePercentageFromFraction(-12.0, 0.0);
		}
	
	private static void evaluatePercentageFromFraction(final double numerator, final double denominator) {
		System.out.println("evaluatePercentageFromFraction(...) --> numerator=" + numerator + " --- denominator=" + denominator + " --- result=" + Percentage.fromFraction(numerator, denominator));
		}
	}
