/*
 * Computes how long a scenario waits before its next run, in milliseconds from now. computeDelay
 * builds a raw budget from a pause step, an adaptive timer scaled by a rate, or a random spread of
 * weekly tests, then nextActiveTime lays that budget over the configured weekly active periods so
 * only time inside them is counted. The adaptive counter is instance state, so successive getDelay
 * and getDelayForRate calls on one instance affect each other. Retries take an exponential backoff
 * window through the same active-period walk.
 */
package com.v3d.equalcore.internal.scenario.schedule;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.utils.time.WeeklyTimeUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class DelayCalculator {

	@NonNull private final ScenarioConfig scenarioConfig;
	@NonNull private final RandomTimerConfig pauseConfig;
	@NonNull private final List<ActivePeriod> activePeriods;

	/**
	 * Count of consecutive calls with a non-positive rate; a positive rate or passing the max
	 * iteration count resets it to 0.
	 */
	private int counter = 0;

	public DelayCalculator(@NonNull ScenarioConfig scenarioConfig, @NonNull RandomTimerConfig pauseConfig, @NonNull List<ActivePeriod> activePeriods) {
		this.scenarioConfig = scenarioConfig;
		this.pauseConfig = pauseConfig;
		this.activePeriods = activePeriods;
	}

	/**
	 * A non-positive parameter keeps the user timer, but once the count passes getMaxIteration it
	 * uses the max timer for that call and resets the counter. A positive parameter gives
	 * timerBase / parameter clamped to [minTimer, maxTimer]; e.g. timerBase 600 and parameter 4
	 * give 150 s, returned as 150000 ms if within bounds.
	 */
	private long iterationDelay(float parameter) {
		EQLog.i("V3D-EQ-SCENARIO", "counterTimer=" + counter + ", Max Iteration=" + scenarioConfig.getMaxIteration());
		long delay = scenarioConfig.getTimer(); // user's value (user time) in seconds
		if (parameter <= 0) {
			counter++;
			if (counter > scenarioConfig.getMaxIteration()) {
				counter = 0;
				EQLog.i("V3D-EQ-SCENARIO", "MAX TIMER has set, reset counter");
				delay = scenarioConfig.getMaxTimer(); // MAX_TIMER CONFIGURATION in seconds
			}
		} else {
			counter = 0;
			delay = Math.round(scenarioConfig.getTimerBase() / parameter);
			if (delay > scenarioConfig.getMaxTimer()) // if parameter is too slow, set the MAX TIMER CONFIGURATION
			{
				delay = scenarioConfig.getMaxTimer();
			} else if (delay < scenarioConfig.getMinTimer()) { // if parameter is too quick, set the MIN TIMER CONFIGURATION
				delay = scenarioConfig.getMinTimer();
			}
		}

		long delayMs = delay * 1000L; // in milliseconds
		return delayMs;
	}

	/**
	 * forcePeriod is the weekly active time divided by testsPerWeek; the result is a random value
	 * below it plus, unless pInstant, half of it. E.g. 604800000 ms for 7 tests gives forcePeriod
	 * 86400000, so a non-instant delay falls in [43200000, 129600000). Returns 0 when there are no
	 * tests or no active time.
	 */
	private long randomDelay(boolean pInstant) {
		long periodDuration = getWeeklyPeriodDuration();
		long randomDelay = 0;
		int testsPerWeek = pauseConfig.getTestsPerWeek();
		if (testsPerWeek > 0 && periodDuration > 0) {
			int forcePeriod = (int) (periodDuration / testsPerWeek);
			int minQuietTime = forcePeriod / 2;

			if (!pInstant) {
				// Force a quiet period between consecutive test executions
				randomDelay += minQuietTime;
			}
			randomDelay += new Random().nextInt(forcePeriod);
		}
		return randomDelay;
	}

	/**
	 * A pause step turns off both the adaptive and random parts, so only its duration is counted
	 * before it is laid over active time.
	 */
	public long getPauseDelay(@Nullable PauseStepConfig pause) {
		// compute a delay taking into account the step, and the active periods
		return computeDelay(pause, 0f, false);
	}

	/**
	 * Passes rate 0, so with the adaptive timer on, each call counts toward the max-iteration
	 * reset; isMonitoring only reaches randomDelay as its instant flag.
	 */
	public long getDelay(boolean isMonitoring) {
		return computeDelay(null, 0f, isMonitoring);
	}

	/**
	 * The rate matters only when the adaptive timer is enabled; otherwise the random or zero path
	 * ignores it.
	 */
	public long getDelayForRate(float parameter) {
		return computeDelay(null, parameter, false);
	}

	private long computeDelay(@Nullable PauseStepConfig pause, float audit, boolean isMonitoring) {
		long now = System.currentTimeMillis();
		long delay = 0;

		if (pause != null) {
			delay += (pause.getDuration() * 1000L);
		}

		// The adaptive timer takes precedence over random pauses, and neither applies when a pause
		// step is given.
		if (scenarioConfig.isAdaptiveTimerEnabled() && pause == null) {
			delay += iterationDelay(audit);
		} else {
			if (pauseConfig.isEnabled() && pause == null) {
				delay += randomDelay(isMonitoring);
			}
		}

		// Turns the raw budget into wall-clock milliseconds from now by skipping inactive time.
		delay = nextActiveTime(delay, now);

		EQLog.v("V3D-EQ-SCENARIO", "Delay calculated is " + delay);

		return delay;
	}

	private boolean isActiveAt(long atTime) throws java.text.ParseException {
		return isInActivePeriod(atTime, activePeriods);
	}

	/**
	 * A parse failure yields 0, which makes randomDelay return 0.
	 */
	private long getWeeklyPeriodDuration() {
		try {
			return totalPeriodDuration(activePeriods);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The result is measured from from, not from now.
	 */
	public long nextActiveTimeFrom(int retry, long from) {
		return nextActiveTime(getBackoffWindow(retry), from);
	}

	public boolean isActiveNow() {
		try {
			// The argument is an offset added to the current time, so 0 checks this instant; a
			// parse failure counts as inactive.
			return isActiveAt(0);
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Returns 0 when a period is in progress, because findPeriod clamps its start to now, and also
	 * when none are configured.
	 */
	private long timeUntilPeriod(List<ActivePeriod> activePeriods) {
		long now = System.currentTimeMillis();

		if (activePeriods.size() > 0) {
			TimeRange range = findPeriod(now, 0, activePeriods);
			return range.getStartTime() - now;
		}
		return 0;
	}

	/** 1 hour before any retry, 3 hours for the first one, then on exponential backoff. */
	public long getBackoffWindow(int retry) {
		long baseBackoff = TimeUnit.HOURS.toMillis(3);

		if (retry < 1) {
			return TimeUnit.HOURS.toMillis(1);
		}

		// Doubles per retry past the first: retry 0 gives 1 h, 1 gives 3 h, 2 gives 6 h, 3 gives
		// 12 h.
		if (retry >= 2) {
			return baseBackoff * (long)Math.pow(2, retry - 1);
		}

		return baseBackoff;
	}

	/**
	 * With no periods the budget is returned unchanged; otherwise the result is the time from
	 * timeFrom until budget milliseconds of active time have passed.
	 */
	public long nextActiveTime(long budget, long timeFrom) {
		return findNextActiveTime(budget, timeFrom, activePeriods);
	}

	private long findNextActiveTime(long budget, long timeFrom, List<ActivePeriod> activePeriods) {

		if (activePeriods.size() <= 0) {
			return budget;
		}

		TimeRange range = getPeriodAfter(timeFrom);
		long result = budget;
		long remaining = budget;

		// Whole periods are consumed while the budget is larger than them, moving to the first
		// period ending after each one's end. E.g. a 3 h budget with a 2 h period starting in 1 h
		// leaves 1 h, so the result is the following period's start plus 1 h minus timeFrom. A
		// budget equal to a period's length ends at that period's end.
		while (remaining >= 0) {
			long nextVal = remaining - range.getDuration();
			if (nextVal > 0) {
				remaining = nextVal;
				range = getPeriodAfter(range.getEndTime());
			} else {
				result = range.getStartTime() + remaining - timeFrom;
				remaining = -1;
			}
		}
		return result;
	}

	/**
	 * Uses the default time zone's Calendar, so days are numbered from 1 for Sunday.
	 */
	private int getDayOfWeek(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public boolean isRandomAllowed(boolean hasReachableEngage) {
		return hasReachableEngage && pauseConfig.isEnabled();
	}

	private TimeRange getPeriodAfter(long time) {
		return findPeriod(time, 0, activePeriods);
	}

	/**
	 * Among periods ending after time, picks the one that ends soonest, with its start clamped to
	 * time. If none qualify, every period is shifted one more week and the search repeats; if none
	 * parse, an open-ended range starting at time is returned.
	 */
	private TimeRange findPeriod(long time, int week, List<ActivePeriod> activePeriods) {
		long weekOffset = week * TimeUnit.DAYS.toMillis(7);

		TimeRange nextPeriod = null;
		boolean anyParsed = false;
		for (ActivePeriod period : activePeriods) {
			long startTime = 0;
			long endTime = 0;
			try {
				startTime = WeeklyTimeUtils.nextWeekdayTimeMillis(period.getDay(), period.getStart()) + weekOffset;
				endTime = WeeklyTimeUtils.nextWeekdayTimeMillis(period.getDay(), period.getEnd()) + weekOffset;
				anyParsed = true;
			} catch (ParseException e) {
				continue;
			}

			// A period already under way counts only from time onward.
			startTime = Math.max(startTime, time);

			if (endTime > time) {
				// On equal end times the first candidate in list order is kept.
				if (nextPeriod == null || endTime < nextPeriod.getEndTime()) {
					nextPeriod = new TimeRange(startTime, endTime - startTime);
				}
			}
		}

		if (nextPeriod == null && !anyParsed) {
			// No usable period: behave as if there were no periods at all.
			return new TimeRange(time, Long.MAX_VALUE);
		}
		if (nextPeriod == null) {
			return findPeriod(time, week + 1, activePeriods);
		}
		return nextPeriod;
	}

	/**
	 * Checks now plus offset against each period's window, and also against that window shifted
	 * back one week when the period's day equals the current Calendar weekday. A parse failure
	 * propagates to the caller.
	 */
	private boolean isInActivePeriod(long offset, List<ActivePeriod> activePeriods) throws ParseException {
		long now = System.currentTimeMillis() + offset;
		int dayOfWeek = getDayOfWeek(now);
		for (ActivePeriod range : activePeriods) {
			long startTime, endTime;
			startTime  = WeeklyTimeUtils.nextWeekdayTimeMillis(range.getDay(), range.getStart());
			endTime  = WeeklyTimeUtils.nextWeekdayTimeMillis(range.getDay(), range.getEnd());

			if (now >= startTime && now <= endTime) {
				return true;
			}
			if (range.getDay() == dayOfWeek && now >= startTime - DateUtils.WEEK_IN_MILLIS && now <= endTime - DateUtils.WEEK_IN_MILLIS) {
				return true;
			}
		}

		// No configured periods means always active.
		if (activePeriods.size() == 0) {
			return true;
		}

		return false;
	}

	public long getTimeUntilNextPeriod() {
		return timeUntilPeriod(activePeriods);
	}

	/**
	 * Sums end minus start for each period; with no periods the whole week, 604800000 ms, counts
	 * as active. A single parse failure aborts the whole sum.
	 */
	@VisibleForTesting
	long totalPeriodDuration(List<ActivePeriod> activePeriods) throws ParseException {
		long total = 0;
		if (activePeriods.size() > 0) {
			for (ActivePeriod range : activePeriods) {
				long startTime = WeeklyTimeUtils.nextWeekdayTimeMillis(range.getDay(), range.getStart());
				long endTime = WeeklyTimeUtils.nextWeekdayTimeMillis(range.getDay(), range.getEnd());
				total += endTime - startTime;
			}
		} else {
			total = TimeUnit.DAYS.toMillis(7);
		}
		return total;
	}
}
