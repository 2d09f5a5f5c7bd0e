/*
 * Immutable point in time stored as an amount in a TimeUnit. The Calendar factories build it from
 * milliseconds, and Calendar and Joda conversions also go through truncated milliseconds. equals
 * and isAfter compare truncated longs at a unit from TimeUnit.smallestFrom. occurrenceComparedTo
 * and its helpers compare doubles at a caller-given accuracy. Arithmetic with TimeSpan yields
 * values at the shared unit.
 */
package com.misarel.mx.java.time;

import com.misarel.mx.java.CalendarOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.markerAnnotations.Immutable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@Immutable
public final class Timestamp extends ImmutableTimeValue{

	//Enum values/constants:
	public enum OccurrenceDif{
		
		SOONER(-1),
		SIMULTANEOUS(0),
		LATER(1);
		
		private final int directionValue;
		
		OccurrenceDif(final int directionValue){ this.directionValue = directionValue; }
		
		/**
		 * Accepts any sign rather than only -1, 0 and 1, which fits the result of Double.compare.
		 */
		public static OccurrenceDif fromInt(final int directionValue){
			if(directionValue > 0) return LATER;
			if(directionValue < 0) return SOONER;
			return SIMULTANEOUS;
		}
		
	}//enum

	//[static] Methods:
	public static Timestamp now(){ return Timestamp.fromCalendar(Calendar.getInstance()); }
	
	public static Timestamp nowAfter(final TimeSpan timeSpan){
		final Timestamp now = Timestamp.now();
		final TimeUnit accuracy = TimeUnit.smallestFrom(now.Unit, timeSpan.Unit);
		// Both operands are truncated to longs before adding, unlike after, which keeps fractional
		// parts.
		return Timestamp.fromUnit(accuracy, now.toLong(accuracy) + timeSpan.toLong(accuracy));
	}

	//[static] Instance-creation:
	public static Timestamp fromCalendar(final Calendar calendar){
		return Timestamp.fromUnit(TimeUnit.MILLISECONDS, calendar.getTimeInMillis()); 
	}
	
	public static Timestamp fromUnit(final TimeUnit unit, final double value){
		return new Timestamp(unit, value);
	}
	
	//Ctor:
	private Timestamp(final TimeUnit unit, final double value){ super(unit, value); }
	
	//Value-instance helpers:
	public Calendar toCalendar(){
		final Calendar calendar = Calendar.getInstance();
		// Any fraction of a millisecond is truncated when building the Calendar.
		calendar.setTimeInMillis(toLong(TimeUnit.MILLISECONDS));
		return calendar;
	}

	@Override
	public boolean equals(final Object rhs){
		// Null and non-Timestamp arguments fall back to identity equality and give false.
		return rhs instanceof Timestamp
		       ? equals((Timestamp)rhs)
		       : super.equals(rhs)
		;
	}
	
	public boolean equals(final Timestamp rhs){
		// Called directly with null, this overload throws NullPointerException on rhs.Unit.
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		return toLong(accuracy) == rhs.toLong(accuracy);
	}
	
	public boolean equalsAtResolution(final TimeUnit accuracy, final Timestamp rhs){
		// Uses the caller's accuracy as given instead of a shared unit.
		return toLong(accuracy) == rhs.toLong(accuracy);
	}
	@PendingTests
	public DateTime toDateTime(){ return new DateTime(toLong(TimeUnit.MILLISECONDS)); }

	public LocalDate toLocalDate(){ return toDateTime().toLocalDate(); }
	
	public LocalDateTime toLocalDateTime(){ return toDateTime().toLocalDateTime(); }

	@Override
	public String toString(){
		return CalendarOps.toStringHhMmSsMmm(toCalendar());
	}

	public String toStringLong(){
		return CalendarOps.toStringHhMmSsWithDayOfWeek(toCalendar());
	}

	public OccurrenceDif occurrenceComparedTo(final Timestamp rhs, final TimeUnit accuracy){
		// Double.compare works on untruncated doubles and orders NaN above everything, so this can
		// differ from equals at the same accuracy.
		return OccurrenceDif.fromInt(
			Double.compare(toDouble(accuracy), rhs.toDouble(accuracy))
		);
	}

	public boolean occursSoonerThan(final Timestamp rhs, final TimeUnit accuracy){
		return occurrenceComparedTo(rhs, accuracy) == OccurrenceDif.SOONER;
	}

	public boolean occursSoonerThan(final Timestamp rhs){
		return occursSoonerThan(rhs, TimeUnit.COMMON_DEFAULT_RESOLUTION);
	}

	public boolean occursLaterThan(final Timestamp rhs, final TimeUnit accuracy){
		return occurrenceComparedTo(rhs, accuracy) == OccurrenceDif.LATER;
	}

	public boolean occursLaterThan(final Timestamp rhs){
		return occursLaterThan(rhs, TimeUnit.COMMON_DEFAULT_RESOLUTION);
	}
	
	public boolean isAfter(final Timestamp rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		// A strict comparison of truncated longs, so values equal at the shared unit are not after
		// each other.
		return toLong(accuracy) > rhs.toLong(accuracy);
	}

	public boolean isOnSameLocalDay(final Timestamp rhs){
		// Joda's DateTime(long) uses the default time zone, so the day comparison depends on the
		// JVM's zone.
		return LocalDateOps.areOnSameDay(toLocalDate(), rhs.toLocalDate());
	}

	public Timestamp after(final TimeSpan timeSpan){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, timeSpan.Unit);
		return new Timestamp(accuracy, toDouble(accuracy) + timeSpan.toDouble(accuracy));
	}

	public TimeSpan elapsedSince(final Timestamp rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		// Computes this minus rhs, so the span is positive when rhs holds the smaller value;
		// elapsedUntil below is the negation.
		return TimeSpan.fromUnit(accuracy, toDouble(accuracy) - rhs.toDouble(accuracy));
	}

	public TimeSpan elapsedUntil(final Timestamp rhs){
		final TimeUnit accuracy = TimeUnit.smallestFrom(Unit, rhs.Unit);
		return TimeSpan.fromUnit(accuracy, rhs.toDouble(accuracy) - toDouble(accuracy));
	}
	
}//class
