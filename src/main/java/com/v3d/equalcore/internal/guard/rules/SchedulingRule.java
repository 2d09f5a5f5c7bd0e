package com.v3d.equalcore.internal.guard.rules;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.guard.GuardAlertListener;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.manager.guard.settings.model.SchedulingSettings;
import com.v3d.equalcore.internal.utils.time.WeeklyTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Protection by scheduled time. The protection is lifted during the scheduled periods.
 *
 * @hide
 */
public class SchedulingRule extends BaseProvider<SchedulingSettings>
	implements SchedulingAlarms.AlarmListener {

	/**
	 * Built once, in the constructor or at the first start, from the periods; later configuration
	 * changes do not rebuild it.
	 */
	@NonNull
	private final List<SchedulingAlarms> alarms;

	// 0: activated, 1: required, 2: deactivated
	private int protectionStatus = 2;

	/**
	 * CONSTRUCTOR
	 *
	 * @param ctx Context
	 * @param listener GuardAlertListener
	 * @param initialConfig The rule configuration, holding the periods of time when the rule is active.
	 */
	public SchedulingRule(@NonNull Context ctx, @NonNull GuardAlertListener listener,
											@NonNull SchedulingSettings initialConfig) {
		super(ctx, listener, initialConfig);

		// Rule is not monitoring until started
		enabled = false;

		alarms = new ArrayList<>();

		// Build the number of alarms, depends of the number of ScheduledPeriod
		if (getSettings().isEnabled()) {
			// When scheduling is disabled at construction, the list stays empty until the
			// first start.
			for (ActivePeriod activePeriod : initialConfig.getPeriods()) {
				alarms.add(new SchedulingAlarms(getContext(), activePeriod, this));
			}
		}
	}

	private void revertToDeactivated() {
		if (protectionManager.isChangeAllowed(this, 266)) {
			protectionStatus = 2;
			protectionManager.notifyChange(this, 266);
		}
	}

	private void activateProtection() {
		if (protectionManager.isChangeAllowed(this, 255)) {
			protectionStatus = 0;
			protectionManager.notifyChange(this, 255);
		}
	}

	/**
	 * Schedules the alarms and evaluates whether the current time is within a period.
	 *
	 * If any of the alarms indicates that we are within its period, the start alarm is
	 * handled, otherwise the stop alarm is handled.
	 */
	private void evaluateAlarms() {

		// Whether any of the alarms indicates we are in the configured period.
		boolean enableMonitoring = false;

		for (SchedulingAlarms alarm : alarms) {
			try {
				// A ParseException skips only this period; the other periods are still evaluated.
				alarm.scheduleAlarms();

				if (alarm.isWithinMonitoringPeriod()) {
					enableMonitoring = true;
				}
			}
			catch (ParseException e) {
				EQLog.w("V3D-EQ-GUARD-ENGINE", e.getLocalizedMessage());
			}
		}

		if (enableMonitoring) {
			// Presetting 0 or 2 makes onAlarm pass its guard whatever the prior status was. If
			// the manager denies the change, the preset value stays.
			protectionStatus = 0;
			onAlarm(101);
		} else {
			protectionStatus = 2;
			onAlarm(102);
		}
	}

	/**
	 * Enter the monitoring state.
	 */
	private void enterMonitoring() {
		enabled = true;
		if (alarms.isEmpty()) {
			for (ActivePeriod activePeriod : getSettings().getPeriods()) {
				alarms.add(new SchedulingAlarms(getContext(), activePeriod, this));
			}
		}
		evaluateAlarms();
	}

	/**
	 * Exit the monitoring state.
	 */
	private void exitMonitoring() {
		enabled = false;
		// Only the receivers are unregistered; the alarms stay set in AlarmManager.
		for (SchedulingAlarms alarm : alarms) {
			alarm.unscheduleAlarms();
		}
		// Set to 1 with no notification to the protection manager.
		protectionStatus = 1;
	}

	@Override
	public int alertConfigChange() {
		// Only a change of the enabled flag starts or stops the rule.
		if (enabled) {
			if (!getSettings().isEnabled()) {
				stop();
			}
		} else {
			if (getSettings().isEnabled()) {
				start();
			}
		}
		return protectionStatus;
	}

	/**
	 * @return the protection status
	 */
	@Override
	public int getState() {
		return protectionStatus;
	}

	/**
	 * Check the protection status of SchedulingRule
	 */
	@Override
	public boolean isProtectionRequired() {
		return getSettings().isEnabled()
				&& !isInSchedule(getSettings().getPeriods());
	}

	@Override
	public int getProviderType() {
		return 1003;
	}

	@Override
	public int getPriority() {
		return 100;
	}

	@Override
	public int start() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "start Scheduling Rule()");
		if (getSettings().isEnabled()) {
			enterMonitoring();
		}
		else {
			EQLog.d("V3D-EQ-GUARD-ENGINE", "Rule disabled in configuration");
		}
		return protectionStatus;
	}

	@Override
	public void stop() {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "stop Scheduling Rule");
		exitMonitoring();
	}

	@Override
	public String getName() {
		return "Scheduling Rule";
	}

	/**
	 * @return true if the current time is within one of the periods or the schedule is empty,
	 * false otherwise or if a period cannot be parsed
	 */
	private boolean isInSchedule(@NonNull List<ActivePeriod> schedule) {
		//Current date
		long currentTimestamp = System.currentTimeMillis();
		// Calendar numbering: Sunday = 1 through Saturday = 7.
		int currentDay = getDayOfWeek(currentTimestamp);

		for (ActivePeriod activePeriod:schedule) {
			try {
				long startPeriodTimestamp =
					WeeklyTimeUtils.nextWeekdayTimeMillis(activePeriod.getDayOfWeek(), activePeriod.getStartTime());
				long stopPeriodTimestamp =
					WeeklyTimeUtils.nextWeekdayTimeMillis(activePeriod.getDayOfWeek(), activePeriod.getEndTime());

				//Check if we are in the authorized hours
				if (currentTimestamp >= startPeriodTimestamp
					&& currentTimestamp <= stopPeriodTimestamp) {
					return true;
				}
				//Check if it is the same day
				else if (activePeriod.getDayOfWeek() == currentDay) {
					//Check if we are in the previous week
					if (currentTimestamp >= (startPeriodTimestamp - 604800000)
						&& currentTimestamp <= (stopPeriodTimestamp - 604800000)) {
						return true;
					}
				}
			} catch (ParseException e) {
				// One unparseable period makes the whole schedule count as not in schedule, even
				// if a later period matches.
				return false;
			}
		}
		//Default case : return true if there is nothing in the schedule
		return schedule.size() == 0;
	}

	private int getDayOfWeek(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public void onAlarm(final int id) {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "onAlarm() received : "+id);

		switch (id) {
			case 101:
				// Beginning of a scheduled period : lift the protection
				if (protectionStatus == 0
					|| protectionStatus == 2) {
					revertToDeactivated();
				}
				break;

			case 102:
				// End of a scheduled period : activate the protection
				if (protectionStatus == 1
					|| protectionStatus == 2) {
					activateProtection();
				}
				break;

			default:
				break;
		}
	}
}
