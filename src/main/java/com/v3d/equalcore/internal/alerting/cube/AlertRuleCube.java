package com.v3d.equalcore.internal.alerting.cube;

import android.app.AlarmManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.listener.AlertListener;
import com.v3d.equalcore.internal.alerting.engine.rule.BaseRule;
import com.v3d.equalcore.internal.cube.CubeTable;

import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Alert rule base cube
 */
public class AlertRuleCube extends CubeTable {

    @Nullable
    protected AlertListener listener;

    /**
     * Constructor
     *
     * @param db database to deal with
     * @param name table name
     * @param cubeVersion table version
     */
    protected AlertRuleCube(SQLiteDatabase db, String name, Long cubeVersion) {
        super(db, name, cubeVersion);
    }

    /**
     * Calculate the start time of the alert period
     *
     * @param alert current alert
     * @return start time
     */
    protected long resolveStartTime(@NonNull AbstractAlert alert, @Nullable EQBillingPeriod period,
            long currentTime) {

        // Get rules
        BaseRule periodRule = alert.getPeriodRule();
        BaseRule useHistoryRule = alert.getUseHistoricalDataRule();

        // No period rule
        if (periodRule == null || periodRule.getValue() == null) {
            // With no period rule, the window starts at currentTime itself.
            return currentTime;
        }

        /**
         * Based on period, resolve real start
         */
        switch ((EQAlertPeriod) periodRule.getValue()) {
            case BillingPeriod:
                // Rule to use history
                if (useHistoryRule != null && useHistoryRule.getValue() != null && (Boolean) useHistoryRule.getValue()) {
                    if (period != null) {
                        // With history and a known billing period, the window starts at the period
                        // start. With a null period, it falls back to currentTime.
                        return period.getStartDate().getTime();
                    }
                } else {
                    // Aggregate from creation date
                    currentTime = Math.max(currentTime, alert.getCreationDate());
                }
                return currentTime;
            case SevenDays:

                // Rule to use history
                if (useHistoryRule != null && useHistoryRule.getValue() != null && (Boolean) useHistoryRule.getValue()) {
                    // INTERVAL_DAY is 86,400,000 ms, so this goes back 604,800,000 ms, with
                    // fixed-length days.
                    return currentTime - (AlarmManager.INTERVAL_DAY * 7);
                } else {
                    // Aggregate from creation date
                    return Math.max(currentTime, alert.getCreationDate());
                }
            case LastThirtyDays:

                // Rule to use history
                if (useHistoryRule != null && useHistoryRule.getValue() != null && (Boolean) useHistoryRule.getValue()) {
                    // 30 × 86,400,000 = 2,592,000,000 ms. This is long arithmetic, since
                    // INTERVAL_DAY is a long.
                    return currentTime - (AlarmManager.INTERVAL_DAY * 30);
                } else {
                    // Aggregate from creation date
                    return Math.max(currentTime, alert.getCreationDate());
                }
            default:

                // Rule to use history
                if (useHistoryRule != null && useHistoryRule.getValue() != null && (Boolean) useHistoryRule.getValue()) {
                    // Other periods with history start at currentTime, with no look-back.
                    return currentTime;
                } else {
                    // Aggregate from creation date
                    return Math.max(currentTime, alert.getCreationDate());
                }
        }
    }

    /**
     * Calculate the start time, starting from the beginning of the current day
     *
     * @param alert current alert
     * @return start time
     */
    protected  long resolveDayStartTime(@NonNull AbstractAlert alert, @Nullable EQBillingPeriod period) {
        // This is midnight today in the device default timezone. It becomes the currentTime used
        // for every fallback in resolveStartTime.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return resolveStartTime(alert, period, calendar.getTimeInMillis());
    }

    /**
     * Clear the listener
     */
    public void createTable() {
        // Only the listener is reset here. No table is created by this method.
        listener = null;
    }

    /**
     * Set the data listener
     *
     * @param listener listener (can't be null)
     */
    public void setListener(@NonNull AlertListener listener) {
        this.listener = listener;
    }
}
