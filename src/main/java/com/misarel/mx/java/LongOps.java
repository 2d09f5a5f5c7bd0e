/*
 * Static helpers for long values: bit reading, setting and listing, digit and set-bit counts,
 * wrapping into a range, parsing, padded binary formatting, and arithmetic on IProperty<Long>
 * holders through their get and set calls.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;

public final class LongOps {
	private LongOps() {}

	public static boolean getBit(long bitField, int position) {
		// The shift is arithmetic but masking with 1 leaves only 0 or 1; position is not
		// range-checked, and Java uses only its low six bits, so position 65 reads bit 1.
		final long ret = bitField >> position & 1L;
		if(ret == 1L) return true;
		else if(ret == 0L) return false;
		else throw new FailsafeException();
	}
	@PendingTests
	public static long setBit(long bitField, int position, boolean value) {
		if(position < 0) throw new ArgumentOutOfBoundsException("position < 0");
		if(position >= 64) throw new ArgumentOutOfBoundsException("position >= 64");
		// For example setBit(0b1010, 0, true) gives 0b1011 and setBit(0b1010, 3, false) gives
		// 0b0010.
		return value ? bitField | 1L << position : bitField & ~(1L << position);
	}
	public static <TItem> ArrayList<TItem> bitFieldToItemList(long bitField, Func1<Integer, TItem> bitPositionToItemFunc) {
		ArrayList<TItem> r = new ArrayList<>();
		// Positions are scanned 0 to 63 upward, so items follow bit order; a field of 0b101 yields
		// items for positions 0 and 2.
		for(int i = 0; i < 64; ++i) {
			if(getBit(bitField, i)) r.add(bitPositionToItemFunc.invoke(i));
		}
		return r;
	}

	public static int countDigits(long value) {
		// Floors the base-10 logarithm and adds one, so 999 gives 2 + 1 = 3; the max with 1 makes
		// 0 count as one digit.
		return (int)Math.log10(Math.max(1L, Math.abs(value))) + 1;
	}
	/**
	 * @implNote values whose distance from min is evenly divisible by (max - min) will "wrap-around" to min.
	 */
	public static long fracExc(final long value, final long min, final long max) {
		final long minMaxDelta = max - min;
		if(minMaxDelta <= 0L) throw new IllegalArgumentException("minMaxDelta <= 0");
		// Whole spans are removed, so with min 10 and max 15 the value 17 gives 12 and 15 wraps to
		// 10; below min, Java's % keeps the dividend's sign, so adding the span and taking % again
		// keeps the offset non-negative, and 7 gives (-3 % 5 + 5) % 5 = 2, so 12.
		if(value >= max) return value - (value - min) / minMaxDelta * minMaxDelta;
		else if(value < min) return min + ((value - min) % minMaxDelta + minMaxDelta) % minMaxDelta;
		return value;
	}
	/**
	 * @implNote values evenly divisible by (max + 1 - min) will "wrap-around" to min - i.e. if min = 0 then wrapping will have max + 1 = min (+ ...).
	 */
	public static long fracInc(final long value, final long min, final long max) {
		// The inclusive max becomes an exclusive bound, so with min 0 and max 9 the value 10 wraps
		// to 0.
		return fracExc(value, min, max + 1L);
	}

	public static <T> long sumFrom(Iterable<T> elements, Func1<T, Long> valueFunc) {
		long r = 0L;
		for(var elem : elements) {
			// Each Long is unboxed, so a null from valueFunc throws NullPointerException.
			r += valueFunc.invoke(elem);
		}
		return r;
	}
	public static boolean evaluate(long a, ValueComparisonOperator op, long b) {
		switch(op) {
			case LESS_THAN: return a < b;
			case LESS_OR_EQUAL_TO: return a <= b;
			case EQUAL_TO: return a == b;
			case EQUAL_OR_GREATER_THAN: return a >= b;
			case GREATER_THAN: return a > b;
			case NOT_EQUAL: return a != b;
			default: throw new NotImplementedException();
		}
	}

	public static @Nullable Long tryParseFrom(String subject) {
		try {
			// Long.parseLong throws NumberFormatException for null as well as malformed text, so
			// both give null.
			return Long.parseLong(subject);
		} catch(NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param segmentLength specifies the number of bits that are to be placed in between 2 dashes '-' in the string.<br/>
	 * A value of 0 prevents dashes from appearing.
	 */
	@PendingTests
	public static String toBinaryStringSegmented(long value, int segmentLength) {
		if(segmentLength < 0) throw new ArgumentOutOfBoundsException("segmentLength < 0");
		String base = Long.toBinaryString(value);
		// Long.toBinaryString drops leading zeros, so the front is padded to exactly 64 digits.
		int nZeroPads = 64 - base.length();
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < 64; ++i) {
			// A dash precedes each nonzero multiple of segmentLength; with 4 this gives sixteen
			// groups and fifteen dashes.
			if(segmentLength != 0 && i != 0 && i % segmentLength == 0) b.append("-");
			if(i >= nZeroPads) b.append(Character.toString(base.charAt(i - nZeroPads)));
			else b.append("0");
		}
		return b.toString();
	}
	@PendingTests
	public static String toBinaryStringSegmented(long value) {
		return toBinaryStringSegmented(value, 4);
	}

	public static IProperty<Long> addTo(IProperty<Long> subject, long value) {
		subject.set(subject.get() + value);
		return subject;
	}
	public static IProperty<Long> subtractFrom(IProperty<Long> subject, long value) {
		return addTo(subject, -value);
	}
	public static IProperty<Long> increment(IProperty<Long> subject) {
		return addTo(subject, 1L);
	}
	/**
	 * Returns the value read before the write, whereas incrementAndGet returns the written one.
	 */
	public static long getAndIncrement(IProperty<Long> subject) {
		final long prevValue = subject.get();
		subject.set(prevValue + 1L);
		return prevValue;
	}
	public static long incrementAndGet(IProperty<Long> subject) {
		final long newValue = subject.get() + 1L;
		subject.set(newValue);
		return newValue;
	}
	public static IProperty<Long> decrement(IProperty<Long> subject) {
		return subtractFrom(subject, 1L);
	}

	public static int countNumberOfBitsSet(long value) {
		// Parallel bit count over all 64 bits
		value = value - ((value >>> 1L) & 0x5555555555555555L);
        // Each 2-bit group now holds its own count; adjacent pairs are summed into 4-bit counts.
        value = (value & 0x3333333333333333L) + ((value >>> 2L) & 0x3333333333333333L);
        value = (value + (value >>> 4L)) & 0x0f0f0f0f0f0f0f0fL;
        // The multiplication adds every byte count into the top byte, which the shift extracts;
        // 0b1011 gives 3.
        value = (value * 0x0101010101010101L) >>> 56L;
        return (int) value;
	}

	public static boolean hasAllBitsFrom(final long bitMask, final long flags) {
		// An empty flags value always passes here, while hasAnyBitsFrom returns false for it.
		return (bitMask & flags) == flags;
	}
	public static boolean hasAnyBitsFrom(final long bitMask, final long flags) {
		return (bitMask & flags) != 0;
	}

	public static long sign(long value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}
}
