/*
 * Base for a typed cube column. It holds a name and a default value whose Java class picks the SQL
 * type, and it turns values into SQL literals for generated statements. A static helper spreads a
 * duration over calendar steps.
 */
package com.v3d.equalcore.internal.cube;

import com.v3d.equalcore.internal.cube.exception.InvalidTypeException;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

abstract public class Column<Type> {
	protected final String name;
	private final Type defaultValue;

	Column(String name, Type defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		// Called only to validate: a default that is not a Long, String or Double, including null,
		// makes construction throw InvalidTypeException.
		getSqlType();
	}


	public String getName() {
		return name;
	}

	Type getDefaultValue() {
		return defaultValue;
	}

	String getSqlType() {
		if (defaultValue instanceof Long) {
			return "INTEGER";
		} else if (defaultValue instanceof String) {
			return "VARCHAR(64)";
		} else if (defaultValue instanceof Double) {
			return "REAL";
		} else {
			throw new InvalidTypeException();
		}
	}

	static String toSqlLiteral(Object value) {
		if (value instanceof Long) {
			return String.valueOf(value);
		} else if (value instanceof String) {
			// SQLite escapes a quote inside a literal by doubling it
			return String.format(Locale.US, "'%s'", ((String) value).replace("'", "''"));
		} else if (value instanceof Double) {
			return String.valueOf(value);
		} else {
			throw new InvalidTypeException();
		}
	}

	// Splits a duration starting at the given date into slices, one per step of the given calendar field
	public static Map<Date, Long> splitByInterval(Date d, long duration, int field) {
		// Holds one entry per slice, mapping the slice start to the milliseconds assigned to it.
		Map<Date, Long> map = new HashMap<Date, Long>(1);
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(d);
		// Setting UTC after setTime keeps the instant but makes field steps such as DAY follow UTC
		// boundaries.
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		c.add(Calendar.MILLISECOND, (int) duration);
		final Date end = c.getTime();
		int toDistribute = (int) duration;
		c.setTime(d);
		c.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Slices start at d, not at field boundaries: d = 10:30, 90 minutes, field HOUR gives
		// 10:30→60 min and 11:30→30 min. If a step lands exactly on the end, a last slice of 0 is
		// added.
		while (c.getTimeInMillis() <= end.getTime()) {
			Date startDate = c.getTime();
			// advance by one step of the calendar field
			c.add(field, 1);
			long diff = c.getTimeInMillis() - startDate.getTime();
			long distr = Math.min(diff, toDistribute);
			map.put(startDate, distr);
			toDistribute -= distr;
		}

		return map;
	}
}
