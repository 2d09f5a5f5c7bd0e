/*
 * Reads the volume cube table from AlertingCubeDatabase.db and totals the stored volume per day
 * and per techno for one alert. getStartTime derives the lower DATE bound from the alert's period
 * and historical-data rules, and getUsagePerTypes builds a grouped query for the alert's kind,
 * then folds each (TECHNO, DATE) row into overall totals and a day-keyed map. The database is
 * opened once in the constructor through getReadableDatabase; when that fails the field stays null
 * and every query returns an empty result. The open helper is closed only from finalize.
 */
package com.v3d.equalcore.internal.alerting.cube.volume;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.internal.alerting.cube.volume.usage.VolumeUsageDetails;
import com.v3d.equalcore.internal.alerting.cube.volume.usage.VolumeUsageResult;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.rule.BaseRule;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is providing SQL access to Cubes database, by exposing queries on volume usage.
 *
 */
public class VolumeUsageDatabase {

    @NonNull
    private final AlertingCubeOpenHelper openHelper;

    /**
     * Null when opening failed; getUsagePerTypes checks it before querying.
     */
    @Nullable
    SQLiteDatabase database;

    @NonNull
    private final String tableName;

    /**
     * onCreate and onUpgrade only log, so this helper neither creates nor migrates the table; the
     * queries need the table named tableName to exist already.
     */
    private class AlertingCubeOpenHelper extends SQLiteOpenHelper {
        AlertingCubeOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
            super(context, dbName, factory, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            EQLog.v("AlertAppsVolume", "AlertingCubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EQLog.v("AlertAppsVolume", "AlertingCubeDatabase.db needs to be upgraded");
        }
    }

    /**
     * Constructor
     * @param context android's context
     * @param tableName name of the Cube to which query will be performed
     */
    public VolumeUsageDatabase(@NonNull Context context, @NonNull String tableName) {
        // Version 15 is handed to SQLiteOpenHelper, which calls onUpgrade when the file's stored
        // version is lower; since onUpgrade only logs, the table contents are left as they are.
        this.openHelper = new AlertingCubeOpenHelper(context, "AlertingCubeDatabase.db", null, 15);

        // A failure to open is only logged, so construction still succeeds with a null database.
        try {
            this.database = this.openHelper.getReadableDatabase();
        } catch (Exception e) {
            EQLog.w("AlertAppsVolume", e.getMessage());
        }

        this.tableName = tableName;
    }

    /**
     * Returns the epoch millisecond lower bound for DATE: with historical data allowed it reaches
     * back 7 or 30 days or to the billing period start, otherwise it is the later of today's local
     * midnight and the alert's creation date. Example: SevenDays without historical data gives
     * 10:00 today for an alert created today at 10:00, and today's midnight for one created last
     * week.
     */
    private long getStartTime(@NonNull AbstractAlert alert, @Nullable Date billingPeriodStartTime) {
        BaseRule periodRule = alert.getPeriodRule();
        BaseRule historicalRule = alert.getUseHistoricalDataRule();

        // Midnight in the device's default time zone, while DATE rows are truncated to UTC
        // midnight, so the two can differ by the zone offset.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();

        long startTime = todayStart;

        // With no period rule, or a rule without a value, the bound stays at today's local
        // midnight whatever the historical rule says.
        if (periodRule != null && periodRule.getValue() != null) {
            switch ((EQAlertPeriod) periodRule.getValue()) {
                case SevenDays:
                    // The historical rule's value is cast to Boolean; only true reaches back
                    // before today.
                    if (historicalRule != null && historicalRule.getValue() != null && (Boolean) historicalRule.getValue()) {
                        // 7 days in milliseconds
                        startTime -= 604800000L;
                    } else {
                        startTime = Math.max(startTime, alert.getCreationDate());
                    }
                    break;
                case LastThirtyDays:
                    if (historicalRule != null && historicalRule.getValue() != null && (Boolean) historicalRule.getValue()) {
                        // 30 days in milliseconds
                        startTime -= 2592000000L;
                    } else {
                        startTime = Math.max(startTime, alert.getCreationDate());
                    }
                    break;
                case BillingPeriod:
                    if (historicalRule != null && historicalRule.getValue() != null && (Boolean) historicalRule.getValue()) {
                        // Without a billing period start, historical BillingPeriod falls back to
                        // today's local midnight.
                        if (billingPeriodStartTime != null) {
                            startTime = billingPeriodStartTime.getTime();
                        }
                    } else {
                        startTime = Math.max(startTime, alert.getCreationDate());
                    }
                    break;
                // For any other period, historical data gives today's midnight, the same bound as
                // having no rule.
                default:
                    if (historicalRule != null && historicalRule.getValue() != null && (Boolean) historicalRule.getValue()) {
                        startTime = todayStart;
                    } else {
                        startTime = Math.max(startTime, alert.getCreationDate());
                    }
                    break;
            }
        }

        return startTime;
    }

    /**
     * This method is intended to get a summary of data usage per type of data transfer i.e Mobile, Roaming and Wifi within a given time interval.
     *
     * @param alert all rule details
     * @param startDate time that marks start of that time interval
     * @return a VolumeUsageResult containing total mobile, total wifi, total roaming and a map of day by day usage
     */
    public VolumeUsageResult getUsagePerTypes(@NonNull AbstractAlert alert, @Nullable Date startDate) {

        VolumeUsageResult usageResult = new VolumeUsageResult();
        String sql = "";

        //No database access, return empty result
        if(database == null) {
            return usageResult;
        }

        // Each branch keeps rows whose DATE is strictly greater than the bound, so a row dated
        // exactly at the bound is left out; the three techno alerts also filter on TECHNO, and no
        // branch filters on SUBSCRIPTION_ID, so rows of every subscription are summed.
        if      (alert instanceof RoamingVolumeAlert) {
            sql =   "SELECT " +
                    "DATE AS DATE, " +
                    "TECHNO AS TECHNO, " +
                    "(SUM(DOWN_VOLUME) + SUM(UP_VOLUME)) AS TOTAL_USAGE" +
                    " FROM " + tableName + " " +
                    "WHERE DATE > " + getStartTime(alert, startDate) + " AND TECHNO = " + VolumeAlertingDimensions.TechnoType.Roaming.ordinal() + " " +
                    "GROUP BY TECHNO, DATE;";
        } else if (alert instanceof CellularVolumeAlert) {
            sql =   "SELECT " +
                    "DATE AS DATE, " +
                    "TECHNO AS TECHNO, " +
                    "(SUM(DOWN_VOLUME) + SUM(UP_VOLUME)) AS TOTAL_USAGE" +
                    " FROM " + tableName + " " +
                    "WHERE DATE > " + getStartTime(alert, startDate) + " AND TECHNO = " + VolumeAlertingDimensions.TechnoType.Mobile.ordinal() + " " +
                    "GROUP BY TECHNO, DATE;";
        } else if (alert instanceof WiFiVolumeAlert) {
            sql =   "SELECT " +
                    "DATE AS DATE, " +
                    "TECHNO AS TECHNO, " +
                    "(SUM(DOWN_VOLUME) + SUM(UP_VOLUME)) AS TOTAL_USAGE" +
                    " FROM " + tableName + " " +
                    "WHERE DATE > " + getStartTime(alert, startDate) + " AND TECHNO = " + VolumeAlertingDimensions.TechnoType.Wifi.ordinal() + " " +
                    "GROUP BY TECHNO, DATE;";
        } else if (alert instanceof ApplicationVolumeAlert) {
            // Application alerts filter on PACKAGE only, so up to three rows per day come back,
            // one per techno, each summed into its own field below.
            long startTime = getStartTime(alert, startDate);
            String appName = alert.getApplicationRule().getValue().packageName;
            if (appName != null) {
                // Doubling single quotes keeps a package name containing a quote inside the SQL
                // string literal.
                appName = appName.replace("'", "''");
            }

            sql =   "SELECT " +
                    "DATE AS DATE, " +
                    "TECHNO AS TECHNO, " +
                    "(SUM(DOWN_VOLUME) + SUM(UP_VOLUME)) AS TOTAL_USAGE" +
                    " FROM " + tableName + " " +
                    "WHERE DATE > " + startTime + " AND PACKAGE = '" + appName + "' " +
                    "GROUP BY TECHNO, DATE;";
        }

        EQLog.v("AlertAppsVolume", "getDataUsagePerTypes: " + sql);

        Cursor cursor = database.rawQuery(sql,null);

        if(cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                do {
                    long techno  = cursor.getInt(cursor.getColumnIndex("TECHNO"));
                    // TECHNO holds the TechnoType ordinal written by TECHNO_DIMENSION; values()
                    // turns it back into the enum.
                    VolumeAlertingDimensions.TechnoType technoType = VolumeAlertingDimensions.TechnoType.values()[(int)techno];
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex("DATE")));
                    long value = cursor.getLong(cursor.getColumnIndex("TOTAL_USAGE"));
                    VolumeUsageDetails dailyUsage = new VolumeUsageDetails();

                    if (technoType == VolumeAlertingDimensions.TechnoType.Mobile) {
                        dailyUsage.mobileVolume = value;
                    } else if (technoType == VolumeAlertingDimensions.TechnoType.Wifi) {
                        dailyUsage.wifiVolume = value;
                    } else {
                        dailyUsage.roamingVolume = value;
                    }
                    usageResult.totalMobileVolume += dailyUsage.mobileVolume;
                    usageResult.totalWiFiVolume += dailyUsage.wifiVolume;
                    usageResult.totalRoamingVolume += dailyUsage.roamingVolume;
                    // Rows sharing a DATE but differing in TECHNO merge into one entry. Example:
                    // day D with Mobile 100 and Wifi 300 gives totals of 100 mobile and 300 wifi,
                    // and one map entry for D holding both.
                    if (usageResult.dayByDayUsage.containsKey(date)) {
                        VolumeUsageDetails usageInfo = (VolumeUsageDetails) usageResult.dayByDayUsage.get(date);
                        usageInfo.mobileVolume += dailyUsage.mobileVolume;
                        usageInfo.wifiVolume += dailyUsage.wifiVolume;
                        usageInfo.roamingVolume += dailyUsage.roamingVolume;
                    } else {
                        usageResult.dayByDayUsage.put(date, dailyUsage);
                    }
                } while (cursor.moveToNext());
            }
        }
        // The cursor is closed here in both the empty and non-empty cases before the result is
        // returned.
        if(!cursor.isClosed()){
            cursor.close();
        }
        return usageResult;
    }

    /**
     * Closing the helper here ties the database's lifetime to garbage collection of this object;
     * this class has no other close call.
     */
    @Override
    protected void finalize() throws Throwable {
        openHelper.close();
        super.finalize();
    }
}
