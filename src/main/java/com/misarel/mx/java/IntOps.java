/*
 * Static integer helpers for digit counting and padded formatting, ranges, rounded quotients,
 * power exponents, min, max and sum over iterables, counters held in properties, references or
 * tables, parsing, binary formatting and clamping. The padding methods build on getDigitCount, and
 * getDigit builds on pow. Iterable min and max reject null elements and empty input with
 * exceptions, while maxFrom returns null when empty.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.extension.IRef;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.CountInArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.NullElementInArgumentException;
import com.misarel.mx.java.interfaces.ITable;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

public final class IntOps
{
	private IntOps()
	{
	}

	private static final boolean OPTIMIZE = true;

	public static int getDigitCount(int val)
	{
		// Counts decimal digits of the magnitude; zero is lifted to 1 so log10 stays defined and 0
		// counts as one digit. E.g. -345 gives floor(2.54 + 1) = 3.
		return (int) (Math.log10(Math.max(1, Math.abs(val))) + 1);
	}

	@PendingTests
	public static int getDigit(int val, int index)
	{
		if (index < 0)
		{
			throw new ArgumentOutOfBoundsException("index < 0");

		}
		// Index 0 is the ones digit: getDigit(4721, 2) is 4721 / 100 = 47, then 47 % 10 = 7.
		return (val / IntOps.pow(10, index)) % 10;
	}


	@PendingTests
	public static String toStringWithLeadingChars(int val, int outputLength, char filler)
	{
		int digitCount = IntOps.getDigitCount(val);
		int toNormalize = outputLength - digitCount;

		// #subtle Anhand des Vorzeichens korrigieren, dass ein Zeichen vom Anzahl-Ergebnis
		// immer verschluckt wird, da ja '-' als iV-Ziffer gezählt wird.
		boolean isNegative = val < 0;
		toNormalize = toNormalize - (isNegative ? 1 : 0);

		// A value already at or past outputLength is returned unpadded, never cut; one or two
		// fillers take shortcut branches, larger gaps use the loop.
		if (toNormalize <= 0)
		{
			return Integer.toString(val);
		}
		else if (toNormalize == 1)
		{
			return Character.toString(filler) + Integer.toString(val);
		}
		else if (toNormalize == 2) // 00 gedacht
		{
			return Character.toString(filler) + filler + Integer.toString(val);
		}
		else
		{
			// Fillers go before the whole Integer.toString, sign included; val 7, length 4, filler
			// '*' gives toNormalize 3 and "***7".
			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < toNormalize; ++i)
			{
				buffer.append(filler);
			}
			buffer.append(val);
			return buffer.toString();
		}
	}

	public static String toStringWithLeadingZeros(int val, int outputLength)
	{
		int digitCount = IntOps.getDigitCount(val);
		boolean isNegative = val < 0;
		// The sign takes one output position, so -42 with length 5 leaves 5 - (2 + 1) = 2 zeros,
		// and the loop yields "-0042" with zeros after the sign.
		int toNormalize = outputLength - (digitCount + (isNegative ? 1 : 0));

		if (toNormalize <= 0)
		{
			return Integer.toString(val);
		}
		else if (toNormalize == 1)
		{
			return (val >= 0 ? "" : "-") + 0 + Integer.toString(Math.abs(val));
		}
		else
		{
			StringBuilder buffer = new StringBuilder();
			if (isNegative)
			{
				buffer.append('-');
			}
			for (int i = 0; i < toNormalize; ++i)
			{
				buffer.append('0');
			}
			buffer.append(Math.abs(val));
			return buffer.toString();
		}
	}

	public static String toStringWithLeadingSpaces(int val, int outputLength)
	{
		return IntOps.toStringWithLeadingChars(val, outputLength, ' ');
	}

	public static int[] createRange(int iStart, int iStop)
	{
		// iStop is exclusive and a reversed or equal pair gives an empty array; (3, 6) gives {3,
		// 4, 5}.
		int count = Math.max(0, iStop - iStart);
		int[] arr = new int[count];
		for (int i = 0; i < count; ++i)
		{
			arr[i] = iStart + i;
		}
		return arr;
	}

	public static int fracExc(int val, int start, int end)
	{
		// An empty or reversed interval is rejected before fp.fracEps is called; its float result
		// is rounded to the nearest int.
		if ((end - start) <= 0)
		{
			throw new IllegalArgumentException("max - min <= 0");
		}
		return Math.round(fp.fracEps(val, start, end));
	}

	public static int countDigits(int val)
	{
		// The cast applies to the log alone before adding 1; for nonnegative logs this equals
		// getDigitCount, e.g. 99 gives 1 + 1 = 2.
		return (int) Math.log10(Math.max(1, Math.abs(val))) + 1;
	}

	public static int floorFraction(int numerator, int denominator)
	{
		// Both operands are widened to double so the quotient keeps its fraction; a zero
		// denominator gives an infinite or NaN double, not an ArithmeticException.
		return dp.floorToInt((double) numerator / (double) denominator);
	}

	/// <summary>Computes the positive fraction in the [0..span[ domain.</summary>
	/// <param name="val">Value to get the fraction of.</param>
	/// <param name="span">Domain to fit the fraction into.</param>
	@Deprecated
	public static int fracPositive(int val, int span)
	{
		// Shifts val by whole spans one step at a time until it lies in [0, span); val -3, span 5
		// gives 2.
		while (val >= span)
		{
			val -= span;
		}
		while (val < 0)
		{
			val += span;
		}
		return val;
	}

	/// <summary>
	/// Raises an integer to an integral power and, in contrast to Math.pow(double, double) returns an integer
	/// instead.
	/// </summary>
	@PendingTests
	public static int pow(int base, int exp)
	{
		if (exp < 0)
		{
			throw new ArgumentOutOfBoundsException("exp < 0");
		}

		// Computed in double and narrowed back, so results beyond the int range become
		// Integer.MAX_VALUE or MIN_VALUE; exp 0 gives 1.
		return (int) Math.pow(base, exp);
	}

	public static int floorToPowerOf(int b, int val)
	{
		return floorToPowerOf(b, (long) val);
	}

	public static int floorToPowerOf(int b, long val)
	{
		if (b < 1)
		{
			throw new ArgumentOutOfBoundsException("'" + b + "' < 1.");
		}
		else if (val <= 1)
		{
			return 1;
		}
		else
		{
			// The log quotient can land just below the integer for an exact power, e.g. 1000 in base 10.
			final int exp = dp.floorToInt(dp.log(val, b));
			// The result is an exponent, never below 1. If the floored log came out 2 for val 1000
			// and b 10, then 10^3 <= 1000 lifts it to 3.
			return Math.max(1, Math.pow(b, exp + 1) <= val ? exp + 1 : exp);
		}
	}

	public static int ceilFraction(int numerator, int denominator)
	{
		return dp.ceilToInt((double) numerator / (double) denominator);
	}

	@PendingTests
	public static int ceilToPowerOf(int b, int val)
	{
		// Beispiel (960): log2 960 = 9. min.
		// 2^9 = 512. falsch.
		// => +1 nötig
		// Beispiel 512: log2 = 9.


		if (b < 1)
		{
			throw new ArgumentOutOfBoundsException("'" + b + "' < 1.");
		}
		else if (val <= 1)
		{
			return 1;
		}
		// Like floorToPowerOf this returns an exponent floored at 1, but with no correction step
		// after the log.
		return Math.max(1, dp.ceilToInt(dp.log(val, b)));
	}

	public static int min(Iterable<Integer> values)
	{
		// null marks that nothing has been seen yet, so an empty iterable is told apart from any
		// real minimum and rejected after the loop.
		Integer min = null;
		for (Integer val : values)
		{
			if (val == null)
			{
				throw new NullElementInArgumentException("values");
			}
			if (min == null)
			{
				min = val;
			}
			else
			{
				min = Math.min(min, val);
			}
		}

		if (min == null)
		{
			throw new CountInArgumentOutOfBoundsException("'values' did not contain any elements.");
		}
		return min;
	}

	public static int max(int minimum, int cmp, int... vals)
	{
		// minimum and cmp ensure at least two values, so vals may be empty; max(0, -3) returns 0.
		int max = Math.max(minimum, cmp);
		for (int i = 0; i < vals.length; ++i)
		{
			max = Math.max(max, vals[i]);
		}
		return max;
	}

	public static int max(Iterable<Integer> values)
	{
		// Mirrors min(Iterable): a null element fails at once, an empty iterable fails after the
		// loop.
		Integer max = null;
		for (Integer val : values)
		{
			if (val == null)
			{
				throw new NullElementInArgumentException("values");
			}
			if (max == null)
			{
				max = val;
			}
			else
			{
				max = Math.max(max, val);
			}
		}
		if (max == null)
		{
			throw new CountInArgumentOutOfBoundsException("'values' did not contain any elements.");
		}
		return max;
	}

	/**
	 * Checks both integers for equality.
	 */
	public static boolean equals(@Nullable Integer a, @Nullable Integer b)
	{
		return ObjectOps.genericEquals(a, b);
	}

	public static IProperty<Integer> addTo(IProperty<Integer> property, int diff)
	{
		// Reads the value, adds diff and writes the sum back, returning the same property for
		// chaining; a null value fails while unboxing.
		property.set(property.get() + diff);
		return property;
	}

	public static IRef<Integer> addTo(IRef<Integer> reference, int diff)
	{
		reference.assign(reference.value() + diff);
		return reference;
	}

	public static IProperty<Integer> subtractFrom(IProperty<Integer> property, int diff)
	{
		// Negates diff and reuses addTo; the property and reference increment and decrement
		// helpers below all end in addTo the same way.
		return IntOps.addTo(property, -diff);
	}

	public static IRef<Integer> subtractFrom(IRef<Integer> reference, int diff)
	{
		return IntOps.addTo(reference, -diff);
	}

	public static IProperty<Integer> increment(IProperty<Integer> property)
	{
		return IntOps.addTo(property, 1);
	}

	public static IRef<Integer> increment(IRef<Integer> reference)
	{
		return IntOps.addTo(reference, 1);
	}

	@PendingTests
	public static <TKey> void increment(ITable<TKey, Integer> table, TKey key, boolean autoEntryInitIfKeyIsNew)
	{
		// With the flag set, a missing key starts at 1 as if counted up from 0; otherwise
		// table.get(key) is read directly, so the key is expected to exist.
		if (autoEntryInitIfKeyIsNew && !table.containsKey(key))
		{
			table.add(key, 1);
		}
		else
		{
			table.set(key, table.get(key) + 1);
		}
	}

	public static IProperty<Integer> decrement(IProperty<Integer> property)
	{
		return IntOps.subtractFrom(property, 1);
	}

	@PendingTests
	public static <TKey> void decrement(ITable<TKey, Integer> table, TKey key, boolean autoEntryInitIfKeyIsNew)
	{
		if (autoEntryInitIfKeyIsNew && !table.containsKey(key))
		{
			table.add(key, -1);
		}
		else
		{
			table.set(key, table.get(key) - 1);
		}
	}

	@PendingTests
	public static <TKey> void decrement(ITable<TKey, Integer> table, TKey key, int autoEntryClearThresholdValue)
	{
		// Absent keys are left alone; a count that would fall to the threshold or below is removed
		// instead of stored, so threshold 0 and value 1 removes the key.
		if (!table.containsKey(key))
		{
			return;
		}

		int newValue = table.get(key) - 1;
		if (newValue > autoEntryClearThresholdValue)
		{
			table.set(key, newValue);
		}
		else
		{
			table.remove(key);
		}
	}

	public static int sign(int val)
	{
		return val > 0 ? 1 : (val < 0 ? -1 : 0);
	}

	@Nullable
	public static Integer tryParseFrom(String str)
	{
		try
		{
			// Integer.parseInt throws NumberFormatException for null as well, so null input also
			// yields null.
			return Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static int parseFrom(String str)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException();
		}
	}

	public static <T> int sumFrom(Iterable<T> src, Func1<T, Integer> getIntFromFunc)
	{
		int sum = 0;
		for (T elem : src)
		{
			// Each mapped value is unboxed and added with int wrap-around on overflow.
			sum += getIntFromFunc.invoke(elem);
		}
		return sum;
	}

	public static int sum(Iterable<Integer> src)
	{
		return sumFrom(src, i -> i);
	}

	@Nullable
	public static <T> Integer maxFrom(Iterable<T> src, Func1<T, Integer> getIntFromFunc)
	{
		Integer max = null;
		for (T elem : src)
		{
			// The running maximum is carried through i and stored back each step; empty input
			// leaves max null.
			int i = getIntFromFunc.invoke(elem);
			if (max != null)
			{
				i = Math.max(max, i);
			}
			max = i;
		}
		return max;
	}

	@PendingTests
	public static String toBinaryStringSegmented(int val, int segmentLength)
	{
		if (segmentLength < 0)
		{
			throw new ArgumentOutOfBoundsException("segmentLength < 0");
		}

		String integerBinaryRepresentationString = Integer.toBinaryString(val);
		// Integer.toBinaryString drops leading zeros, so diff is the number of zeros padded on the
		// left to reach 32 bits; negatives already have 32 digits and diff 0.
		int diff = Integer.SIZE - integerBinaryRepresentationString.length();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < Integer.SIZE; ++i)
		{
			if (i != 0)
			{
				// A dash precedes every segmentLength-th bit but never the first, so 5 with length
				// 4 gives eight groups of four ending in 0101.
				if (i % segmentLength == 0)
				{
					builder.append("-");
				}
			}
			if (i >= diff)
			{
				builder.append(Character.toString(integerBinaryRepresentationString.charAt(i - diff)));
			}
			else
			{
				builder.append("0");
			}
		}
		return builder.toString();
	}

	@PendingTests
	public static String toBinaryStringSegmented(int val)
	{
		return toBinaryStringSegmented(val, 4);
	}

	/**
	 * Returns the integer array <paramref name="subject"/>'- data as a boxed integer array.
	 */
	public static Integer[] toBoxedValueArray(int[] subject)
	{
		Integer[] arr = new Integer[subject.length];
		for (int i = 0; i < subject.length; ++i)
		{
			arr[i] = subject[i];
		}
		return arr;
	}

	/**
	 * Returns a value in the specified domain (inclusive) that is as close to the specified value as possible,
	 * in terms of {@link Math#abs} difference.
	 *
	 * @param val Input integer value to clamp into the domain.
	 * @param min Minimum of the domain.
	 * @param max Maximum of the domain.
	 */
	public static int clamp(int val, int min, int max)
	{
		if (val < min)
		{
			return min;
		}
		if (val > max)
		{
			return max;
		}
		return val;
	}

	/**
	 * Checks whether the specified <paramref name="containedFlags"/> are contained in the specified
	 * <parapmref name="mask"/>.
	 */
	public static boolean containsFlagsIn(int mask, int containedFlags)
	{
		// Every bit of containedFlags must be set in mask, and containedFlags 0 always matches;
		// mask 0b1010 with 0b0010 is true, with 0b0110 false.
		return (mask & containedFlags) == containedFlags;
	}
}
