/*
 * Immutable signed duration. Binary operations first choose a shared unit with
 * TimeUnit.smallestFrom and convert both operands into it. Arithmetic keeps the doubles, while
 * equals and the comparison methods compare values truncated to longs. toString renders a sign and
 * hour, minute, second and millisecond fields. toAutoSelectedUnitString walks the units upward to
 * pick one for display.
 */
package com.misarel.mx.java.time;

import com.misarel.mx.java.DoubleMath;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.ValueComparisonOperator;
import com.misarel.mx.java.markerAnnotations.Immutable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

@Immutable
public final class TimeSpan extends ImmutableTimeValue{

	public static final TimeSpan ZERO = TimeSpan.newSeconds(0);

	public static TimeSpan fromUnit(final TimeUnit unit, final double value){
		return new TimeSpan(unit, value);
	}

	public static TimeSpan newSeconds(final double seconds){
		return new TimeSpan(TimeUnit.SECONDS, seconds);
	}

	/**
	 * The static factories fromUnit and newSeconds both route through this constructor.
	 */
	@Deprecated
	public TimeSpan(final TimeUnit unit, final double value){
		super(unit, value);
	}

	public static TimeSpan sum(final TimeSpan lhs, final TimeSpan rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(lhs.Unit, rhs.Unit);
		return TimeSpan.fromUnit(accuracy, lhs.toDouble(accuracy) + rhs.toDouble(accuracy));
	}

	@PendingTests
	public static TimeSpan between(final Timestamp lhs, final Timestamp rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(lhs.Unit, rhs.Unit);
		// Computes rhs minus lhs, so the span is positive when rhs holds the larger value; lhs
		// 1000 ms and rhs 1500 ms give 500 ms.
		return TimeSpan.fromUnit(accuracy, rhs.toDouble(accuracy) - lhs.toDouble(accuracy));
	}
	
	public static TimeSpan max(final TimeSpan lhs, final TimeSpan rhs){
		// Ties return lhs, and the comparison truncates, so 1.4 s versus 1.2 s in SECONDS compares
		// 1 with 1 and returns lhs.
		return lhs.evaluate(ValueComparisonOperator.EQUAL_OR_GREATER_THAN, rhs) ? lhs : rhs;
	}

	@Override
	public boolean equals(final Object rhs){
		// Anything that is not a TimeSpan, null included, falls through to identity equality and
		// so yields false.
		if(!(rhs instanceof TimeSpan)) return super.equals(rhs);
		final TimeSpan timeSpan = (TimeSpan)rhs;
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, timeSpan.Unit);
		// Truncation makes 1.2 s and 1.7 s equal when the shared unit is SECONDS; hashCode
		// coarsens to WEEKS so such equal spans still share a hash.
		return toLong(accuracy) == timeSpan.toLong(accuracy);
	}

	@PendingTests
	public TimeSpan plus(final TimeSpan rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		return TimeSpan.fromUnit(accuracy, toDouble(accuracy) + rhs.toDouble(accuracy));
	}

	@PendingTests
	public TimeSpan minus(final TimeSpan rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		return TimeSpan.fromUnit(accuracy, toDouble(accuracy) - rhs.toDouble(accuracy));
	}
	
	@PendingTests
	public TimeSpan multipliedBy(final double multiplier){
		return TimeSpan.fromUnit(Unit, toDouble(Unit) * multiplier);
	}

	public boolean isPositiveAt(final TimeUnit accuracy){
		// This compares the untruncated double, so 0.3 s is positive at SECONDS even though
		// evaluate would see it as 0.
		return toDouble(accuracy) > 0;
	}

	public boolean isPositive(){
		return isPositiveAt(Unit);
	}

	public boolean isNegativeAt(final TimeUnit accuracy){
		return toDouble(accuracy) < 0;
	}

	public boolean isNegative(){
		return isNegativeAt(Unit);
	}

	public boolean evaluate(final ValueComparisonOperator operator,
	                        final TimeSpan rhs,
	                        final TimeUnit accuracy){
		// Both sides are truncated toward zero at the given accuracy before LongOps compares them.
		return LongOps.evaluate(toLong(accuracy), operator, rhs.toLong(accuracy));
	}

	public boolean evaluate(final ValueComparisonOperator operator, final TimeSpan rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		return evaluate(operator, rhs, accuracy);
	}

	public boolean exceeds(final TimeSpan rhs){
		return evaluate(ValueComparisonOperator.GREATER_THAN, rhs);
	}

	public boolean doesNotExceed(final TimeSpan rhs){
		// Amounts to less-than-or-equal at the shared unit, under the same truncation as exceeds.
		return !exceeds(rhs);
	}

	public boolean equalsOrExceeds(final TimeSpan rhs){
		return evaluate(ValueComparisonOperator.EQUAL_OR_GREATER_THAN, rhs);
	}

	public boolean equalsZero(){
		// Checks the raw stored double, so -0.0 counts as zero but any tiny nonzero amount does
		// not.
		return Value == 0.0;
	}

	@Override
	@PendingTests
	public String toString(){
		// The sign is decided once from the seconds value; every field below uses absolute values
		// so a negative span gets a single leading minus.
		final StringBuilder builder = new StringBuilder();
		// Append "-" if this instance is negative:
		builder.append(  toSecondsDouble() >= 0
		               ? ""
		               : "-"
		);
		// Hours are not reduced by any larger unit, so the hour field keeps growing for long
		// spans.
		builder.append(
			IntOps.toStringWithLeadingZeros(Math.abs(toInt(TimeUnit.HOURS)), 2)
		);
		builder.append(":");
		// Total minutes are reduced modulo the hour-to-minute ratio taken from InSeconds, leaving
		// only the minutes past the whole hours.
		builder.append(
			IntOps.toStringWithLeadingZeros((int)(Math.abs(toInt(TimeUnit.MINUTES)) % (TimeUnit.HOURS.InSeconds / TimeUnit.MINUTES.InSeconds)), 2)
		);
		builder.append(":");
		builder.append(
				IntOps.toStringWithLeadingZeros((int)(Math.abs(toInt(TimeUnit.SECONDS)) % (TimeUnit.MINUTES.InSeconds / TimeUnit.SECONDS.InSeconds)), 2)
		);
		builder.append(":");
		// Milliseconds are reduced modulo the second-to-millisecond ratio and padded to three
		// digits.
		builder.append(
				IntOps.toStringWithLeadingZeros((int)(Math.abs(toInt(TimeUnit.MILLISECONDS)) % (TimeUnit.SECONDS.InSeconds / TimeUnit.MILLISECONDS.InSeconds)), 3)
		);
		return builder.toString();
	}

	public String toAutoSelectedUnitString(){
		// The smallest unit is always taken first; the loop then moves up while the span is at
		// least 1 in the next unit. A span of 90 seconds would stop at hours and print 1.5 in
		// minutes. Negative spans stay at the smallest unit.
		TimeUnit selectedUnit = null;
		for(final TimeUnit unit : TimeUnit.valuesSmallToLarge()){
			if(selectedUnit == null) selectedUnit = unit;
			else if(toDouble(unit) < 1) break;
			else selectedUnit = unit;
		}
		// Holds only when valuesSmallToLarge yields at least one unit.
		assert selectedUnit != null;
		return DoubleMath.toString(toDouble(selectedUnit), 1) + ' ' + selectedUnit.ValuePostfixLong;
	}

}
