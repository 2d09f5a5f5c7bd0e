/*
 * Each constant records its length in seconds plus a long display label. Conversions scale a value
 * into seconds by the source unit and divide by the target unit, and the narrowing variants cast
 * that double result. The static block sorts a list of all constants by length at class
 * initialization, since declaration order is not size order; valuesSmallToLarge reads that list.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func2;

import java.util.ArrayList;

public enum TimeUnit
{
	SECONDS(1.0, "seconds"),
	MILLISECONDS(0.001, "millisec."),
	MICROSECONDS(1e-06, "microsec."),
	NANOSECONDS(1e-09, "nanosec."),
	MINUTES(60.0, "minutes"),
	HOURS(3600.0, "hours"),
	DAYS(86400.0, "days"),
	WEEKS(604800.0, "weeks");

	public final double InSeconds;
	public final String ValuePostfixLong;
	public static final TimeUnit COMMON_DEFAULT_RESOLUTION = MILLISECONDS;
	/**
	 * Filled from values() in declaration order; this initializer runs before the static block
	 * below, which then sorts it.
	 */
	private static final ArrayList<TimeUnit> smallToLarge = ArrayOps.toArrayList(values());
	private TimeUnit(final double inSeconds, final String valuePostfixLong)
	{
		this.InSeconds = inSeconds;
		this.ValuePostfixLong = valuePostfixLong;
	}
	
	static
	{
		// The sorted order is NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS, MINUTES, HOURS,
		// DAYS, WEEKS.
		CollectionOps.sort(
			smallToLarge,
			new Func2<TimeUnit, TimeUnit, Integer>()
			{
				@Override
				public Integer invoke(TimeUnit a, TimeUnit b)
				{
					return Double.compare(a.InSeconds, b.InSeconds);
				}
			}
		);
	}
	public static TimeUnit[] valuesSmallToLarge()
	{
		return CollectionOps.toArray(smallToLarge, TimeUnit.class);
	}
	public static double convertFromTo(final TimeUnit from, final TimeUnit to, final double value)
	{
		// 3 HOURS to MINUTES: 3*3600.0 = 10800.0 seconds, divided by 60.0 gives 180.0.
		final double valueInSeconds = value*from.InSeconds;
		return valueInSeconds/to.InSeconds;
	}
	/**
	 * this is the source unit and otherUnit the target.
	 */
	public double toDouble(final TimeUnit otherUnit, final double value)
	{
		return convertFromTo(this, otherUnit, value);
	}
	public float toFloat(final TimeUnit otherUnit, final double value)
	{
		return (float)toDouble(otherUnit, value);
	}
	public long toLong(final TimeUnit otherUnit, final double value)
	{
		// The cast truncates toward zero: 90 SECONDS toLong(MINUTES, 90) gives 1.5, then 1.
		return (long)toDouble(otherUnit, value);
	}
	public int toInt(final TimeUnit otherUnit, final double value)
	{
		return (int)toDouble(otherUnit, value);
	}
	public double toSecondsDouble(final double value)
	{
		return toDouble(SECONDS, value);
	}
	public float toSecondsFloat(final double value)
	{
		return toFloat(SECONDS, value);
	}
	public long toSecondsLong(final double value)
	{
		return toLong(SECONDS, value);
	}
	public int toSecondsInt(final double value)
	{
		return toInt(SECONDS, value);
	}
	public static TimeUnit smallestFrom(final TimeUnit a, final TimeUnit b)
	{
		// Equal InSeconds returns b.
		return a.InSeconds < b.InSeconds ? a : b;
	}
}
