/*
 * Ready-made ExpressionFormatter instances that turn an incoming number into the SQL right-hand
 * side used when a cube row is updated: add it to the stored value, keep the larger or smaller of
 * the two, or overwrite the stored value.
 */
package com.v3d.equalcore.internal.cube;

import java.util.Locale;

final public class Aggregates {

	private static String formatAddLong(String columnName, Long v) {
		return String.format(Locale.US, "%s + %d", columnName, v);
	}
	private static String formatMaxLong(String columnName, Long v) {
		// SQLite's two-argument MAX is a scalar function, so for a stored 7 and an incoming 5 the
		// column keeps 7.
		return String.format(Locale.US, "MAX(%s, %d)", columnName, v);
	}
	private static String formatMinLong(String columnName, Long v) {
		return String.format(Locale.US, "MIN(%s, %d)", columnName, v);
	}
	/**
	 * The column name is ignored, so an update simply overwrites the stored value; 42 gives "42".
	 */
	private static String formatRawLong(String columnName, Long v) {
		return String.valueOf(v);
	}
	/**
	 * %f prints six decimals under Locale.US, so 1.5 for column rx gives "rx + 1.500000".
	 */
	private static String formatAddDouble(String columnName, Double v) {
		return String.format(Locale.US, "%s + %f", columnName, v);
	}
	private static String formatRawDouble(String columnName, Double v) {
		return String.valueOf(v);
	}


	public static final ExpressionFormatter<Long> addLong = Aggregates::formatAddLong;
	public static final ExpressionFormatter<Long> maxLong = Aggregates::formatMaxLong;
	public static final ExpressionFormatter<Long> minLong = Aggregates::formatMinLong;
	public static final ExpressionFormatter<Long> rawLong = Aggregates::formatRawLong;
	public static final ExpressionFormatter<Double> addDouble = Aggregates::formatAddDouble;
	public static final ExpressionFormatter<Double> rawDouble = Aggregates::formatRawDouble;
}
