/*
 * Prints the constants of TestValues twice: once through the concrete class and once through a
 * generic Class<T> parameter.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ArrayOps;

final class EnumConstantsTest
	{
	private enum TestValues
		{
		A,
		B,
		C,
		D
		}

	public static void main(final String[] args)
		{
		System.out.println(ArrayOps.toMultiLineString(TestValues.class.getEnumConstants()));
		doFor(TestValues.class);
		}
	
	private static <T extends Enum> void doFor(final Class<T> tClass) {
		// getEnumConstants returns the constants in declaration order, A through D.
		System.out.println(ArrayOps.toMultiLineString(tClass.getEnumConstants()));
		}
	}
