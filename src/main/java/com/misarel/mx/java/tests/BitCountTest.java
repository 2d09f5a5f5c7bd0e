/*
 * For several longs, prints the decimal value, its binary form and the set-bit count that LongOps
 * reports.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.LongOps;

import java.math.BigInteger;

final class BitCountTest
	{
	public static void main(final String[] args)
		{
		logNumberOfBitsSet(parseLong("00000000", 2));
		logNumberOfBitsSet(parseLong("10000000", 2));
		// The string "00011100" parses to 28, whose binary form 11100 has three set bits.
		logNumberOfBitsSet(parseLong("00011100", 2));
		logNumberOfBitsSet(parseLong("00000001", 2));
		logNumberOfBitsSet(parseLong("11111111", 2));
				
		// All 64 bits are set, which as a signed long is -1. The decimal output shows -1 while
		// toBinaryString shows sixty-four ones.
		final long maxLong = 0xFF_FF_FF_FF_FF_FF_FF_FFL;
		logNumberOfBitsSet(maxLong);
		}
	
	private static void logNumberOfBitsSet(final long value) {
		System.out.println("value=" + value + ", bits=" + Long.toBinaryString(value) + ", number of bits set=" + LongOps.countNumberOfBitsSet(value));
		}

	private static long parseLong(final String s, final int base) { return new BigInteger(s, base).longValue(); }
	}
