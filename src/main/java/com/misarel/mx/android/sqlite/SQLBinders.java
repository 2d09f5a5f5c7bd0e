/*
 * Null-aware helpers that bind Java values to SQLiteStatement parameters and read nullable values
 * back from a Cursor. A Java null maps to SQL NULL in both directions, instead of to zero.
 */
package com.misarel.mx.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class SQLBinders {

    public static void bindString(SQLiteStatement ss, int index, String val) {
        if (val == null) ss.bindNull(index);
        else ss.bindString(index, val);
    }

    /**
     * Stores the date as its ISO year-month-day text, which sorts correctly as a string.
     */
    public static void bindDate(SQLiteStatement ss, int index, LocalDate val) {
        if (val == null) ss.bindNull(index);
        else ss.bindString(index, val.toString());
    }

    /**
     * Binds milliseconds since midnight, so 01:30 becomes 5400000.
     */
    public static void bindUnixTime(SQLiteStatement ss, int index, LocalTime val) {
        if (val == null) ss.bindNull(index);
        else ss.bindLong(index, val.getMillisOfDay());
    }

    /**
     * Binds epoch milliseconds of that date's midnight in UTC, so the day after the epoch binds
     * 86400000 whatever the device time zone.
     */
    public static void bindUnixDate(SQLiteStatement ss, int index, LocalDate val) {
        if (val == null) ss.bindNull(index);
        else ss.bindLong(index,
                val.toDateTime(new LocalTime(0, 0), DateTimeZone.UTC).getMillis());
    }

    public static void bindLong(SQLiteStatement ss, int index, Long val) {
        if (val == null) ss.bindNull(index);
        else ss.bindLong(index, val);
    }

    public static void bindInteger(SQLiteStatement ss, int index, Integer val) {
        if (val == null) ss.bindNull(index);
        else ss.bindLong(index, val);
    }

    public static void bindDouble(SQLiteStatement ss, int index, Double val) {
        if (val == null) ss.bindNull(index);
        else ss.bindDouble(index, val);
    }

    public static void bindBoolean(SQLiteStatement ss, int index, Boolean val) {
        // Booleans are stored as 1 or 0; getBoolean reads any non-zero value as true.
        if (val == null) ss.bindNull(index);
        else ss.bindLong(index, val ? 1 : 0);
    }

    public static Long getLong(Cursor cs, int i) {
        if (cs.isNull(i)) return null;
        else return cs.getLong(i);
    }

    public static Integer getInteger(Cursor cs, int i) {

        return getInteger(cs, i, null);
    }

    /**
     * Returns def instead of zero when the column is NULL; the two-argument overload passes null.
     */
    public static Integer getInteger(Cursor cs, int i, Integer def) {

        if (cs.isNull(i)) return def;
        else return cs.getInt(i);
    }

    public static Boolean getBoolean(Cursor cs, int i) {
        if (cs.isNull(i)) return null;
        else return cs.getInt(i) != 0;
    }

    public static Double getDouble(Cursor cs, int i) {
        if (cs.isNull(i)) return null;
        else return cs.getDouble(i);
    }

    public static String getString(Cursor cs, int i) {
        if (cs.isNull(i)) return null;
        else return cs.getString(i);
    }

}
