/*
 * Prints what a plain (int) cast gives for small positive and negative floats.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.StringOps;

final class FpToIntCastingTests
	{
	public static void main(final String[] args)
		{
		evaluate(0.0f);
		evaluate(0.1f);
		
		evaluate(-0.5f);
		evaluate(-0.4f);
		evaluate(-0.6f);
		
		evaluate(1.1f);
		
		evaluate(-1.5f);
		evaluate(-1.4f);
		evaluate(-1.6f);
		}
	
	/**
	 * The cast truncates toward zero, so -0.5f gives 0 and -1.6f gives -1. Math.floor would give
	 * -1 and -2.
	 */
	private static void evaluate(final float input) {
		
		System.out.println(StringOps.formatCSharpStyle("evaluate(...) --> input: " + input + " -- output: " + (int) input));
		}
	}
