package com.v3d.equalcore.internal.utils;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class related to the time and dates manipulation.
 *
 */
public class TimeUtils {

	/**
	 * The format used to display a date.
	 */
    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

	/**
	 * Truncates a timestamp to the hour.
	 * @param timestamp The timestamp to be transformed to.
	 * @return The truncated timestamp.
	 */
    public static long truncateToHour(long timestamp) {
        // Truncates relative to the epoch, so hour boundaries are in UTC. In zones with a
        // half-hour offset they fall at local :30. Negative timestamps round toward zero.
        return ( timestamp / DateUtils.HOUR_IN_MILLIS) * DateUtils.HOUR_IN_MILLIS;
    }

	/**
	 * Truncates a timestamp to the start of its day, in the default time zone.
	 * @param timestamp The timestamp to be transformed to.
	 * @return The truncated timestamp.
	 */
	public static long truncateToDay(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Counts the days difference between two timestamps.
	 * Returns 0 if the start is after the end.
	 */
	public static int daysBetween(long pTimeMsStart, long pTimeMsEnd) {
		
		// Also keeps the result non-negative for every path below.
		if (pTimeMsStart > pTimeMsEnd) {
			return 0;
		}
		
		Calendar tstartC = Calendar.getInstance();
		Calendar tendC = Calendar.getInstance();
		
		tstartC.setTimeInMillis(pTimeMsStart);
		tendC.setTimeInMillis(pTimeMsEnd);
		
		int tresult;
		int tstartY = tstartC.get(Calendar.YEAR);
		int tstartDY = tstartC.get(Calendar.DAY_OF_YEAR);
		int tendY = tendC.get(Calendar.YEAR);
		int tendDY = tendC.get(Calendar.DAY_OF_YEAR);
		
		if (tstartY == tendY) {
			// Easy case (same year)
			tresult = tendDY - tstartDY;
			return Math.abs(tresult);
		}
		
		// Complex case
		
		if (tendY > tstartY) {
			// Since start <= end here, the swap always happens, leaving tstartC on the later year.
			Calendar mysCalEnd = tstartC;
			Calendar mysCalStart = tendC;
			
			tstartC = mysCalStart;
			tendC = mysCalEnd;
		}
		
		// Must be reread after the swap, because tstartC now holds the later date.
		tstartDY = tstartC.get(Calendar.DAY_OF_YEAR);
		tresult = 0;
		
		// Steps back one year at a time and adds the length of each year passed. From day 365 of a
		// 365-day year to day 1 of the next year: 365 + 1 - 365 = 1.
		while(tstartC.get(Calendar.YEAR) > tendC.get(Calendar.YEAR)) {
			// How many days in the current start year ?
			
			tstartC.add(Calendar.YEAR, -1);
			tresult += tstartC.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		
		tresult += tstartDY;
		tresult -= tendC.get(Calendar.DAY_OF_YEAR);
		
		return tresult;
	}

	/**
	 * Splits the interval between two timestamps into one interval per day.
	 *
	 * @return the intervals, one per day, in a 2d array
	 */
	public static long[][] splitByDay(long startMillis, long endMillis) {
		// One row per calendar day touched, so numDays + 1 rows. Start 22:00 and end 03:00 next
		// day gives [22:00, midnight] and [midnight, 03:00].
		int numDays = TimeUtils.daysBetween(startMillis, endMillis);
		long[][] split = new long[numDays + 1][2];

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startMillis);
		// The cursor moves to local midnight so each add lands on the next day's midnight,
		// including across DST changes.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		for (int i = 0; i <= numDays; i++) {
			split[i][0] = startMillis;
			if(i == numDays) {
				split[i][1] = endMillis;
			} else {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				split[i][1] = calendar.getTimeInMillis();
				startMillis = calendar.getTimeInMillis();
			}
		}
		return split;
	}

	/**
	 * Formats a date to the format dd-MM-yyyy HH:mm:ss
	 * @param date the date to format
	 * @param currentLocale the current locale
	 * @return a String that represents the date
	 */
	public static String formatDate(Date date, Locale currentLocale) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT,currentLocale);
		return formatter.format(date);
	}

	/**
	 * Formats a timestamp to a string following the specific format dd-MM-yyyy HH:mm:ss, using the currentLocale
	 * @param timestamp the timestamp to format
	 * @param currentLocale the current locale
	 * @return a String that represents the date
	 */
	public static String formatTimestamp(long timestamp, Locale currentLocale){
		return formatDate(new Date(timestamp), currentLocale);
	}


	/**
	 * Creates a string that represents a date from a timestamp in the following format, in UTC:
	 * yyyy-MM-dd'T'HH:mm:ss.000ZZZZZ.
	 * @param timestamp the timestamp to format
	 * @param currentLocale the current locale
	 * @return a String that represents the date
	 */
	public static String formatIsoUtc(long timestamp, @NonNull Locale currentLocale) {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000ZZZZZ", currentLocale);
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * Join the timestamp to the nearest multiple of duration.<br/>
	 * - Return the nearest multiple higher than time<br/>
	 * - If time is equals to the nearest multiple of duration, return the next multiple of duration ex: (5400, 1800) = 7200<br/>
	 */
	public static long nextMultiple(long time, long duration) {
		// Integer division truncates, so this works as a floor only for non-negative time. A
		// duration of 0 throws ArithmeticException. Example: (5000, 1800) gives 5400.
		long floored = time / duration;
		return (floored+1) * duration;
	}

	/**
	 * Calculates the nearest multiple of duration lower than time
	 */
	public static long floorToMultiple(long time, long duration) {
		return (time / duration) * duration;
	}

	/**
	 * Splits the time range into slices bounded by multiples of duration, the last one ending at end
	 */
	@NonNull
	public static List<TimeInterval> buildSlices(long start, long end, long duration) {
		// Empty when start >= end. With start 1000, end 5000 and duration 1800, the slices are
		// [1000,1800], [1800,3600] and [3600,5000].
		List<TimeInterval> result = new ArrayList<>();
		long time = start;
		while (time < end) {
			result.add(new TimeInterval(Math.max(time, floorToMultiple(time, duration)), Math.min(nextMultiple(time, duration), end)));
			time = nextMultiple(time, duration);
		}
		return result;
	}
}
