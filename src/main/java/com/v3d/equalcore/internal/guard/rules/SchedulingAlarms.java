package com.v3d.equalcore.internal.guard.rules;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.manager.guard.settings.model.ActivePeriod;
import com.v3d.equalcore.internal.utils.AlarmScheduler;
import com.v3d.equalcore.internal.utils.PendingIntentUtils;
import com.v3d.equalcore.internal.utils.TimeUtils;
import com.v3d.equalcore.internal.utils.time.WeeklyTimeUtils;

import java.text.ParseException;
import java.util.Locale;

/**
 * Manage alarms used for the {@link SchedulingRule}.
 *
 * In order to manage the active periods, two alarms are scheduled for each active period.
 * One of them triggers at the beginning of the period and the other one at the end.
 * The beginning of the period triggers {@link AlarmListener#onAlarm(int)}
 * with 101, and the end of the period triggers it with 102.
 */
public class SchedulingAlarms {

	/**
	 * Provides a means for this object's consumer to get informed about alarms.
	 */
	interface AlarmListener {

		/**
		 * Called when an alarm triggers.
		 * @param id Indicates which alarm triggered.
		 */
		void onAlarm(final int id);
	}

	/**
	 * Registered in scheduleAlarms for the timestamped start action only, so it fires for that
	 * single occurrence; it then sets the alarms of the next occurrence.
	 */
	private final BroadcastReceiver startAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EQLog.d("V3D-EQ-GUARD-ENGINE", "onReceive() : "+(intent != null ? intent.getAction() : null));
			listener.onAlarm(101);
			rescheduleAlarms();
		}

	};

	private final BroadcastReceiver stopAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EQLog.d("V3D-EQ-GUARD-ENGINE", "onReceive() : "+(intent != null ? intent.getAction() : null));
			listener.onAlarm(102);
			rescheduleAlarms();
		}
	};

	/**
	 * Keep track of whether the receivers are registered and need to be unregistered. This is
	 * needed because unregistering a receiver that is not registered throws an exception.
	 */
	private boolean registered = false;

	@NonNull
	private final Context context;
	@NonNull
	private ActivePeriod schedule;
	@NonNull
	private AlarmListener listener;

	private long startTimestamp = 0;
	private long stopTimestamp = 0;

	/**
	 * Constructor.
	 *
	 * @param context Application context
	 * @param schedule Defines a period when the protection is active.
	 * @param listener Alarm listener.
	 */
	SchedulingAlarms(@NonNull Context context, @NonNull ActivePeriod schedule,
									@NonNull AlarmListener listener) {
		this.context = context;
		this.schedule = schedule;
		this.listener = listener;
	}

	/**
	 * @return The alarm action string used to indicate the beginning of the Period.
	 */
	private String buildStartAction() {
		// The timestamp suffix makes each occurrence a distinct action; it is 0 until
		// scheduleAlarms first runs.
		return context.getPackageName() + ".internal.guard.rules.scheduling.START" + String.valueOf(startTimestamp);
	}

	/**
	 * @return The alarm action string used to indicate the ending of the Period.
	 */
	private String buildStopAction() {
		return context.getPackageName() + ".internal.guard.rules.scheduling.STOP" + String.valueOf(stopTimestamp);
	}

	/**
	 * @return <code>true</code> if it is a working rule (between actual date beginning date and
	 * ending date), <code>false</code> otherwise.
	 */
	boolean isWithinMonitoringPeriod() {
		long startPeriodTimestamp = 0;
		long stopPeriodTimestamp = 0;

		try {
			startPeriodTimestamp = WeeklyTimeUtils.nextWeekdayTimeMillis(schedule.getDayOfWeek(),
				schedule.getStartTime());

			stopPeriodTimestamp = WeeklyTimeUtils.nextWeekdayTimeMillis(schedule.getDayOfWeek(),
				schedule.getEndTime());
		}
		catch (ParseException e) {
			// A period that cannot be parsed counts as within monitoring.
			EQLog.w("V3D-EQ-GUARD-ENGINE", e.getLocalizedMessage());

			// Assume monitoring is enabled so can't be blocked
			return true;
		}

		EQLog.v("V3D-EQ-GUARD-ENGINE", "startPeriodTimestamp: "+
				TimeUtils.formatTimestamp(startPeriodTimestamp, Locale.getDefault())
				+", current: "+TimeUtils.formatTimestamp(System.currentTimeMillis(),
						Locale.getDefault())+", stopPeriodTimestamp: "
				+TimeUtils.formatTimestamp(stopPeriodTimestamp, Locale.getDefault()));

		// Strict bounds: exactly at the start or stop time counts as outside.
		if ((startPeriodTimestamp < System.currentTimeMillis()
		&& System.currentTimeMillis() < stopPeriodTimestamp)) {
			EQLog.w("V3D-EQ-GUARD-ENGINE", "On monitoring");
			return true;
		}

		EQLog.w("V3D-EQ-GUARD-ENGINE", "Not on monitoring");
		return false;
	}

	/**
	 * Schedules the alarms for the period given at construction.
	 * @throws ParseException
	 */
	public void scheduleAlarms() throws ParseException {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "start Alarm");
		// Must run before the timestamps are updated below, since the actions to cancel are built
		// from the previous timestamps.
		cancelAllAlarms();

		// Monitoring period start timestamp (the next scheduled day time)
		long nextStartTimestamp = WeeklyTimeUtils.nextWeekdayTimeMillis(schedule.getDayOfWeek(), schedule.getStartTime());
		// Monitoring period stop timestamp (the next scheduled day time)
		long nextStopTimestamp = WeeklyTimeUtils.nextWeekdayTimeMillis(schedule.getDayOfWeek(), schedule.getEndTime());

		// Check if we need to add one week because we are in the currently scheduled week
		if (nextStartTimestamp < System.currentTimeMillis()) {
			// Add one week for the start timestamp
			nextStartTimestamp += 604800000;
		}
		// Start and stop are shifted separately, so during a running period the start moves to
		// next week while the stop stays in this one. 604800000 ms is 7 × 24 × 3600 × 1000, one
		// week.
		startTimestamp = nextStartTimestamp;

		EQLog.d("V3D-EQ-GUARD-ENGINE", "set Start Alarm on timestamp : "+ TimeUtils.formatTimestamp(nextStartTimestamp, Locale.getDefault())
						+" ("+ buildStartAction()+")");

		// Alarm for the beginning of the period
		setAlarm(buildStartAction(), true, nextStartTimestamp);

		// Check if we need to add one week because we are in the currently scheduled week
		if (nextStopTimestamp < System.currentTimeMillis()) {
			// Add one week for the stop timestamp
			nextStopTimestamp += 604800000;
		}
		EQLog.d("V3D-EQ-GUARD-ENGINE", "set Stop Alarm on timestamp : "+ TimeUtils.formatTimestamp(nextStopTimestamp, Locale.getDefault()));
		stopTimestamp = nextStopTimestamp;

		// Alarm for the end of the period
		setAlarm(buildStopAction(), true, nextStopTimestamp);

		// Receivers are registered after both alarms so their filters use the final timestamped
		// actions.
		context.registerReceiver(startAlarmReceiver, new IntentFilter(buildStartAction()));
		context.registerReceiver(stopAlarmReceiver,new IntentFilter(buildStopAction()));

		// Lets cancelAlarm know it may unregister the receivers.
		registered = true;
	}

	/**
	 * Sets the alarms again once one has fired, so that the period repeats the following week.
	 */
	private void rescheduleAlarms() {
		try {
			scheduleAlarms();
		} catch (ParseException e) {
			EQLog.w("V3D-EQ-GUARD-ENGINE", e.getLocalizedMessage());
		}
	}

	/**
	 * Unregisters the alarm receivers; the scheduled alarms themselves are not cancelled.
	 */
	public void unscheduleAlarms() {
		EQLog.d("V3D-EQ-GUARD-ENGINE", "stop Alarms");

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// caught here.
			context.unregisterReceiver(stopAlarmReceiver);
		} catch (IllegalArgumentException e){
			// Thrown when the receiver is not registered
			EQLog.w("V3D-EQ-GUARD-ENGINE", e.getMessage());
		}
		try {
			context.unregisterReceiver(startAlarmReceiver);
		} catch (IllegalArgumentException e){
			EQLog.w("V3D-EQ-GUARD-ENGINE", e.getMessage());
		}

		registered = false;
	}

	/**
	 * Schedule an alarm to trigger at the given time.
	 *
	 * @param action Which alarm to trigger
	 * @param wakeup Whether the device has to wake up
	 * @param alarmTime When to trigger the alarm
	 */
	@SuppressLint("MissingPermission")
	private void setAlarm(String action, boolean wakeup, long alarmTime) {
		// Do not launch an alarm if date is obsolete
		if (System.currentTimeMillis() < alarmTime) {
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(action);
			// Request code 0 is shared by all alarms; the distinct actions keep their
			// PendingIntents apart.
			PendingIntent alarmIntent = PendingIntentUtils.cancelAndGetBroadcast(
					context,
					0,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			if (alarmIntent != null) {
				int operation = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;

				// Exact alarms only when the platform allows them; otherwise the inexact set() may
				// fire late.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AlarmScheduler.canScheduleExactAlarms(context)){
					alarm.setExact(operation, alarmTime, alarmIntent);
				}else{
					alarm.set(operation, alarmTime, alarmIntent);
				}
				EQLog.d("V3D-EQ-GUARD-ENGINE", "Alarm set");
			} else {
				EQLog.w("V3D-EQ-GUARD-ENGINE", "Don't launch alarm : alarmIntent is null");
			}
		} else {
			EQLog.w("V3D-EQ-GUARD-ENGINE", "Don't launch alarm : date is obsolete");
		}
	}

	/**
	 * Cancel the start and stop alarms of the period
	 */
	public void cancelAllAlarms() {
		cancelAlarm(buildStartAction(), startAlarmReceiver);
		cancelAlarm(buildStopAction(), stopAlarmReceiver);
	}

	/**
	 * Cancel an alarm set in the alarm manager.
	 *
	 * @param action Which alarm to cancel
	 */
	private void cancelAlarm(String action, BroadcastReceiver receiver) {
		EQLog.v("V3D-EQ-GUARD-ENGINE", "cancelAlarm() : "+action);

		AlarmManager alarm=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(action);
		PendingIntent alarmIntent = PendingIntentUtils.cancelAndGetBroadcast(
				context,
				0,
				intent,
				0);

		alarm.cancel(alarmIntent);

		// Here, we need to unregister the alarm's broadcast receiver.
		if (receiver != null && registered) {
			context.unregisterReceiver(receiver);
		}
	}

}
