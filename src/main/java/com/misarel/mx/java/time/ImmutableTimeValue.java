package com.misarel.mx.java.time;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.exceptions.NullArgumentException;

abstract class ImmutableTimeValue{
	
	public static final TimeUnit DEFAULT_RESOLUTION = TimeUnit.MILLISECONDS;

	protected final TimeUnit Unit;
	protected final double Value;
	
	public ImmutableTimeValue(final TimeUnit unit, final double value){
		// The unit must be non-null because every conversion reads it; the value is not checked,
		// so negative, NaN or infinite amounts are stored as given.
		if(unit == null) throw new NullArgumentException("unit == null");
		Unit = unit;
		Value = value;
	}

	public final TimeUnit getAccuracy(){
		return Unit;
	}
	
	public double toDouble(final TimeUnit unit){
		// A request in the stored unit returns the stored double unchanged, with no conversion
		// rounding.
		if(Unit == unit) return Value;
		return TimeUnit.convertFromTo(Unit, unit, Value);
	}
	
	public final float toFloat(final TimeUnit unit){
		return (float)toDouble(unit);
	}
	
	public long toLong(final TimeUnit unit){
		// The cast truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1; amounts beyond the
		// long range saturate to Long.MAX_VALUE or Long.MIN_VALUE.
		return (long)toDouble(unit);
	}
	
	public final int toInt(final TimeUnit unit){
		return (int)toDouble(unit);
	}
	
	public double toSecondsDouble(){
		return toDouble(TimeUnit.SECONDS);
	}
	
	public final float toSecondsFloat(){
		return toFloat(TimeUnit.SECONDS);
	}
	
	public final long toSecondsLong(){
		return toLong(TimeUnit.SECONDS);
	}
	
	public final int toSecondsInt(){
		return toInt(TimeUnit.SECONDS);
	}

	/**
	 * Subclasses compare truncated at a shared accuracy, so the hash is taken at the largest unit,
	 * where values equal at any finer accuracy agree.
	 */
	@Override
	public int hashCode(){
		final long value = toLong(TimeUnit.WEEKS);
		// Folds the high 32 bits into the low 32 so both halves of the week count affect the int
		// hash.
		return (int)(value ^ (value >>> 32));
	}
	@Override
	public String toString(){
		return "AbstractTimeValue{"
		           + "unit=" + Unit
		           + ", value=" + Value
		           + '}'
		;
	}
}
