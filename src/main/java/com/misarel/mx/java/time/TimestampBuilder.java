/*
 * Collects a net nanosecond offset from added and subtracted spans and intervals, in any order
 * relative to startAt. instantiate then adds the offset to the reference timestamp, which startAt
 * must have set exactly once. State is never reset, so repeated instantiate calls return the same
 * result.
 */
package com.misarel.mx.java.time;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class TimestampBuilder{

	/**
	 * Starts at 0.0 and is held as a double, so very large nanosecond totals lose whole-nanosecond
	 * precision.
	 */
	private double nettoTimeDeltaInNanos;
	private Timestamp refTime;
	
	public TimestampBuilder(){}

	public TimestampBuilder startAt(final Timestamp refTime){
		// The already-assigned check runs before the null check, so a second call throws even when
		// it passes the same timestamp.
		if(this.refTime != null) throw new InvalidOperationException("Reference timestamp already assigned.");
		if(refTime == null) throw new NullArgumentException("refTime");
		this.refTime = refTime;
		return this;
	}

	public TimestampBuilder addTimeSpan(final TimeSpan timeSpan){
		nettoTimeDeltaInNanos += timeSpan.toDouble(TimeUnit.NANOSECONDS);
		return this;
	}

	public TimestampBuilder addTimeSpanBetween(final Timestamp startTime, final Timestamp endTime){
		// End minus start, so passing the timestamps in reverse order adds a negative offset.
		nettoTimeDeltaInNanos += (endTime.toDouble(TimeUnit.NANOSECONDS) - startTime.toDouble(TimeUnit.NANOSECONDS));
		return this;
	}

	public TimestampBuilder subtractTimeSpan(final TimeSpan timeSpan){
		nettoTimeDeltaInNanos -= timeSpan.toDouble(TimeUnit.NANOSECONDS);
		return this;
	}

	public TimestampBuilder subtractTimeSpanBetween(final Timestamp startTime, final Timestamp endTime){
		nettoTimeDeltaInNanos -= (endTime.toDouble(TimeUnit.NANOSECONDS) - startTime.toDouble(TimeUnit.NANOSECONDS));
		return this;
	}
	
	public Timestamp instantiate(){
		if(refTime == null) throw new InvalidOperationException("Reference timestamp not assigned.");
		// The result is always in NANOSECONDS, whatever unit the reference timestamp had.
		return Timestamp.fromUnit(TimeUnit.NANOSECONDS, refTime.toDouble(TimeUnit.NANOSECONDS) + nettoTimeDeltaInNanos);
	}
	
}
