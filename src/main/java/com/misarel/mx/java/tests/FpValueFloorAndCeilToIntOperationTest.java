/*
 * Tests integer floor and ceiling for double and float inputs. Each value goes through Math.floor
 * or Math.ceil with an (int) cast, and also through the floorToInt and ceilToInt helpers of dp and
 * fp. Each result is printed with OK or FAIL against a hard-coded expected value. The floor pass
 * runs first, then the ceiling pass, with blank lines and "---" between groups. Each group repeats
 * the same inputs as double literals and as float literals, so overload resolution chooses the
 * 64-bit or the 32-bit variant.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.dp;
import com.misarel.mx.java.fp;

final class FpValueFloorAndCeilToIntOperationTest
	{
	public static void main(final String[] args)
		{
		doFloorTest();
		System.out.println();
		System.out.println();
		System.out.println();
		System.out.println();
		System.out.println("---");
		System.out.println();
		System.out.println();
		System.out.println();
		System.out.println();
		doCeilTest();
		}
	
	private static void doFloorTest()
		{
		// Literals without a suffix are doubles, so these calls use the double overloads. The next
		// group adds the f suffix to reach the float overloads.
		evaluate_standardFloor(0.0, 0);
		evaluate_standardFloor(1.34198, 1);
		evaluate_standardFloor(1.00001, 1);
		evaluate_standardFloor(10000.00001, 10000);
		evaluate_standardFloor(100000000.1, 100000000);
	
		System.out.println();
			
		evaluate_standardFloor(0.0f, 0);
		evaluate_standardFloor(1.34198f, 1);
		evaluate_standardFloor(1.00001f, 1);
		evaluate_standardFloor(10000.00001f, 10000);
		// This float literal rounds to exactly 100000000.0f. Floats near 1e8 are 8 apart because a
		// float keeps only 24 significant bits, so the fraction is lost before floor runs.
		evaluate_standardFloor(100000000.000000001f, 100000000);
	
		System.out.println();
		System.out.println("---");
		System.out.println();
		
		// These rows use the same inputs and expected values as the standard group. A row that
		// prints differently between the two groups shows where the helper differs from
		// Math.floor.
		evaluate_mxFloor(0.0, 0);
		evaluate_mxFloor(1.34198, 1);
		evaluate_mxFloor(1.00001, 1);
		evaluate_mxFloor(10000.00001, 10000);
		evaluate_mxFloor(100000000.1, 100000000);
	
		System.out.println();
			
		evaluate_mxFloor(0.0f, 0);
		evaluate_mxFloor(1.34198f, 1);
		evaluate_mxFloor(1.00001f, 1);
		evaluate_mxFloor(10000.00001f, 10000);
		evaluate_mxFloor(100000000.000000001f, 100000000);
		
		System.out.println();
		System.out.println();
		System.out.println("---");
		System.out.println();
		System.out.println();

		// Negative inputs show the difference between floor and truncation. Math.floor(-0.4) is
		// -1.0, while an (int) cast alone gives 0.
		evaluate_standardFloor(0.0f, 0);
		evaluate_standardFloor(0.1f, 0);
		
		evaluate_standardFloor(-0.5f, -1);
		evaluate_standardFloor(-0.4f, -1);
		evaluate_standardFloor(-0.6f, -1);
		
		evaluate_standardFloor(1.1f, 1);
		
		evaluate_standardFloor(-1.5f, -2);
		evaluate_standardFloor(-1.4f, -2);
		evaluate_standardFloor(-1.6f, -2);
		
		System.out.println();
		System.out.println("---");
		System.out.println();
	
		evaluate_mxFloor(0.0f, 0);
		evaluate_mxFloor(0.1f, 0);
		
		evaluate_mxFloor(-0.5f, -1);
		evaluate_mxFloor(-0.4f, -1);
		evaluate_mxFloor(-0.6f, -1);
		
		evaluate_mxFloor(1.1f, 1);
		
		evaluate_mxFloor(-1.5f, -2);
		evaluate_mxFloor(-1.4f, -2);
		evaluate_mxFloor(-1.6f, -2);
		}

	private static void doCeilTest()
		{
		evaluate_standardCeil(0.0, 0);
		evaluate_standardCeil(1.34198, 2);
		evaluate_standardCeil(1.00001, 2);
		evaluate_standardCeil(10000.00001, 10001);
		evaluate_standardCeil(100000000.1, 100000001);
	
		System.out.println();
	
		evaluate_standardCeil(0.0f, 0);
		evaluate_standardCeil(1.34198f, 2);
		evaluate_standardCeil(1.00001f, 2);
		evaluate_standardCeil(10000.00001f, 10001);
		evaluate_standardCeil(100000000.000000001f, 100000001);
	
		System.out.println();
		System.out.println("---");
		System.out.println();
		
		// These rows use the same inputs and expected values as the standard ceiling group, for a
		// row-by-row comparison with Math.ceil.
		evaluate_mxCeil(0.0, 0);
		evaluate_mxCeil(1.34198, 2);
		evaluate_mxCeil(1.00001, 2);
		evaluate_mxCeil(10000.00001, 10001);
		evaluate_mxCeil(100000000.1, 100000001);
	
		System.out.println();
	
		evaluate_mxCeil(0.0f, 0);
		evaluate_mxCeil(1.34198f, 2);
		evaluate_mxCeil(1.00001f, 2);
		evaluate_mxCeil(10000.00001f, 10001);
		evaluate_mxCeil(100000000.000000001f, 100000001);

		System.out.println();
		System.out.println();
		System.out.println("---");
		System.out.println();
		System.out.println();

		evaluate_standardCeil(0.0f, 0);
		evaluate_standardCeil(0.1f, 1);
		
		// Math.ceil(-0.5) returns -0.0, and the (int) cast turns that into 0, which matches the
		// expected 0. In the same way, ceil(-1.6) is -1.0.
		evaluate_standardCeil(-0.5f, 0);
		evaluate_standardCeil(-0.4f, 0);
		evaluate_standardCeil(-0.6f, 0);
		
		evaluate_standardCeil(1.1f, 2);
		
		evaluate_standardCeil(-1.5f, -1);
		evaluate_standardCeil(-1.4f, -1);
		evaluate_standardCeil(-1.6f, -1);
		
		System.out.println();
		System.out.println("---");
		System.out.println();
	
		evaluate_mxCeil(0.0f, 0);
		evaluate_mxCeil(0.1f, 1);
		
		evaluate_mxCeil(-0.5f, 0);
		evaluate_mxCeil(-0.4f, 0);
		evaluate_mxCeil(-0.6f, 0);
		
		evaluate_mxCeil(1.1f, 2);
		
		evaluate_mxCeil(-1.5f, -1);
		evaluate_mxCeil(-1.4f, -1);
		evaluate_mxCeil(-1.6f, -1);
		}
	
	/**
	 * Math.floor returns a double that is already a whole number, so the (int) cast only changes
	 * the type. Values outside the int range would clamp to Integer.MIN_VALUE or
	 * Integer.MAX_VALUE.
	 */
	private static void evaluate_standardFloor(final double input, final int desiredOutput)
		{
		final int floorOutput = (int) Math.floor(input);
		// Placeholders {0}, {1} and {2} receive the input, the integer result and the verdict. The
		// verdict is OK only when the result equals desiredOutput.
		System.out.println(StringOps.formatCSharpStyle("[64-bit floating-point, standard method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, floorOutput, (floorOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_standardFloor(final float input, final int desiredOutput)
		{
		// Math.floor has no float overload, so the float is first widened to double. Widening is
		// exact, so the result is the same as flooring the float itself.
		final int floorOutput = (int) Math.floor(input);
		System.out.println(StringOps.formatCSharpStyle("[32-bit floating-point, standard method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, floorOutput, (floorOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_mxFloor(final double input, final int desiredOutput)
		{
		// The result of the dp helper is checked against the same expected table used for
		// Math.floor.
		final int floorOutput = dp.floorToInt(input);
		System.out.println(StringOps.formatCSharpStyle("[64-bit floating-point, MX method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, floorOutput, (floorOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_mxFloor(final float input, final int desiredOutput)
		{
		final int floorOutput = fp.floorToInt(input);
		System.out.println(StringOps.formatCSharpStyle("[32-bit floating-point, MX method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, floorOutput, (floorOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_standardCeil(final double input, final int desiredOutput)
		{
		// This follows the same pattern as the floor check, except that Math.ceil rounds toward
		// positive infinity before the cast.
		final int ceilOutput = (int) Math.ceil(input);
		System.out.println(StringOps.formatCSharpStyle("[64-bit floating-point, standard method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, ceilOutput, (ceilOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_standardCeil(final float input, final int desiredOutput)
		{
		final int ceilOutput = (int) Math.ceil(input);
		System.out.println(StringOps.formatCSharpStyle("[32-bit floating-point, standard method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, ceilOutput, (ceilOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_mxCeil(final double input, final int desiredOutput)
		{
		final int ceilOutput = dp.ceilToInt(input);
		System.out.println(StringOps.formatCSharpStyle("[64-bit floating-point, MX method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, ceilOutput, (ceilOutput == desiredOutput) ? "OK" : "FAIL"));
		}

	private static void evaluate_mxCeil(final float input, final int desiredOutput)
		{
		final int ceilOutput = fp.ceilToInt(input);
		System.out.println(StringOps.formatCSharpStyle("[32-bit floating-point, MX method] IN: {0} -- OUT: {1} -- RESULT EVALUATION: {2}", input, ceilOutput, (ceilOutput == desiredOutput) ? "OK" : "FAIL"));
		}
	}
