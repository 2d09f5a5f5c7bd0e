/*
 * Prints the digit count that IntOps.countDigits reports for a range of ints, including zero and
 * negative values.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.IntOps;

final class DigitCountTests
	{
	public static void main(final String[] args)
		{
		evaluate(5);
		evaluate(23);
		evaluate(98);
		// The values on each side of a power of ten (99, 100, 101 and their negatives) test the
		// boundary where the digit count goes up by one.
		evaluate(99);
		evaluate(100);
		evaluate(101);
		evaluate(102);
		evaluate(324);
		evaluate(54234);
		
		evaluate(0);
	
		evaluate(+1);

		evaluate(-1);
		evaluate(-2);


		evaluate(-9);
		evaluate(-10);
		evaluate(-11);
	
		evaluate(-98);
		evaluate(-99);
		evaluate(-100);
		evaluate(-101);
		evaluate(-102);

		evaluate(-923);
		}
	
	private static void evaluate(final int value) {
		System.out.println("Value: " + value + " -- Evaluated digit count: " + IntOps.countDigits(value));
		}
	}
