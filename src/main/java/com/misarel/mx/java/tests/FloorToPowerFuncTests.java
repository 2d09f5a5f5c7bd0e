/*
 * Prints the output of IntOps.floorToPowerOf for pairs of base and value.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.IntOps;

final class FloorToPowerFuncTests
	{
	public static void main(final String[] args)
		{
		// Each base is tried with an exact power (16 = 2^4, 100 = 10^2) and with a value that is
		// not a power. The 1024 rows grow the value past 1024^2 = 1048576.
		evaluate(2, 16);
		evaluate(2, 24);
			
		evaluate(10, 24);
		evaluate(10, 100);
		
		evaluate(1024, 2319);
		evaluate(1024, 231900);
		evaluate(1024, 2319000);
		evaluate(1024, 23190000);
		}
	
	private static void evaluate(final int base, final int value) {
		System.out.println("evaluate(...) --> base: " + base + " value: " + value + " -- output: " + IntOps.floorToPowerOf(base, value));
		}
	}
