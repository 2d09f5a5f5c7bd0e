/*
 * Stores seven kinds of user-defined alert in one local SQLite database, one table per kind, and
 * converts rows to alert objects and back. The constructor opens a single writable handle through
 * the nested helper, which creates the seven tables on first use and drops and recreates them when
 * the schema version changes; every public method then shares that handle. Each kind has a get,
 * insert, update and delete method: get methods read every column named in the matching columns
 * holder and rebuild the alert's rule objects, while insert and update flatten the same fields
 * into ContentValues. Insert writes the generated row id back onto the alert, and update and
 * delete locate the row by that id, so an alert must be inserted or loaded before it is updated or
 * deleted. Booleans are stored as 1 or 0 and the alert period as its enum ordinal.
 */
package com.v3d.equalcore.internal.alerting.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.NoCoverageAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.OutgoingCallDurationAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;

import java.util.ArrayList;

/**
 * Alerting database abstraction class.
 */
public final class AlertingDatabase {

    /**
     * Only used by getApplicationVolumeAlerts, to reach the PackageManager and turn a stored
     * package name back into an ApplicationInfo.
     */
    @NonNull private final Context context;
    /**
     * Owns the database file; besides opening the handle it is only touched again in finalize,
     * where it is closed.
     */
    @NonNull private final AlertingDatabaseHelper helper;
    /**
     * Opened once in the constructor and reused by every query, insert, update and delete, so all
     * of them run against the same connection.
     */
    @NonNull private final SQLiteDatabase database;

    //----------------------------------------------------------------------------------------------

    //                                     Public API

    //----------------------------------------------------------------------------------------------

    /**
     * Database constructor
     *
     * @param context to initialize the database
     */
    public AlertingDatabase(@NonNull final Context context) {
        // getWritableDatabase opens or creates the file and, on that first open, runs the helper's
        // onCreate or onUpgrade, so the tables exist before any public method can run.
        this.helper = new AlertingDatabaseHelper(context);
        this.database = helper.getWritableDatabase();

        this.context = context;
    }

    /**
     * Rebuilds every stored application volume alert, restoring its rule objects and resolving the
     * stored package name to an ApplicationInfo. Returns an empty list when the table has no rows
     * or the query fails before the first row.
     */
    @NonNull
    public ArrayList<ApplicationVolumeAlert> getApplicationVolumeAlerts() {

        // The capacity of 4 is only a starting size; the list grows for larger tables.
        final ArrayList<ApplicationVolumeAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The table named here must match the one created in the helper's onCreate and used by the
        // insert, update and delete methods for this kind.
        queryBuilder.setTables("application_volume_alert");

        // Any IllegalStateException from the query or from reading a row ends the loop early;
        // alerts already added stay in the returned list, so a failure on the third row still
        // returns the first two.
        try {
            // No selection, grouping or ordering is given, so every row is returned in whatever
            // order SQLite produces.
            final Cursor cursor = queryBuilder.query(database, ApplicationVolumeAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final ApplicationVolumeAlert alert = new ApplicationVolumeAlert();

                // Columns are looked up by name, so the order of the projection array does not
                // matter, but each name read here must appear in it.
                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                // A stored 1 means true; any other integer, including 0, reads back as false,
                // matching the 1 or 0 that ContentValues writes for a boolean.
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a freshly constructed ApplicationVolumeAlert carries a
                // VolumeThresholdRule; a different rule type would throw ClassCastException here.
                final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                // The stored integer is used as an index into EQAlertPeriod.values(), so a stored
                // 1 becomes the second constant; this round trip holds only while the enum keeps
                // the order its constants had when the row was written.
                alert.getPeriodRule().setValue(EQAlertPeriod.values()[cursor.getInt(cursor.getColumnIndex("rule_period"))]);

                // Only the package name is persisted; everything else about the application comes
                // from the live lookup below.
                final String appPackage = cursor.getString(cursor.getColumnIndex("application_package"));

                try {
                    // NameNotFoundException is thrown when no installed package has this name,
                    // which sends control to the placeholder branch instead of dropping the alert.
                    final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPackage, PackageManager.GET_META_DATA);

                    alert.getApplicationRule().setValue(appInfo);

                }
                catch (PackageManager.NameNotFoundException e) {
                    // The missing package is only logged as a warning; the alert is still built
                    // and returned.
                    EQLog.w("ALERTING_DATABASE", e.getMessage());

                    // The placeholder carries the stored package string in its name and
                    // packageName fields. Every other ApplicationInfo field keeps the default of a
                    // freshly constructed instance.
                    final ApplicationInfo applicationInfo = new ApplicationInfo();

                    applicationInfo.name = appPackage;
                    applicationInfo.packageName = appPackage;

                    alert.getApplicationRule().setValue(applicationInfo);
                }

                // Rule values are restored after the application rule so that both branches of the
                // lookup reach these lines.
                alert.getSimRule().setValue(cursor.getInt(cursor.getColumnIndex("sim_slot_number")));
                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            // The cursor is closed only after the loop finishes without an exception.
            cursor.close();
        }
        catch (IllegalStateException e) {
            // Logs the table name and the message; nothing is rethrown, so callers see a normal,
            // possibly partial, list.
            logInvalidTable("application_volume_alert", e);
        }

        return alerts;
    }

    /**
     * Specify a new application volume alerting entry
     *
     * @param alert to specify
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertApplicationVolumeAlert(@NonNull final ApplicationVolumeAlert alert) {

        // No id is put, so SQLite assigns the next AUTOINCREMENT value for the new row.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        // Boolean values are written through ContentValues and land in the INTEGER column as 1 or
        // 0, which is what the getter's == 1 test expects.
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        // The period is stored as its ordinal; getApplicationVolumeAlerts maps it back with
        // EQAlertPeriod.values().
        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        // Only packageName is kept; for an alert that was loaded with a placeholder
        // ApplicationInfo, packageName still holds the stored string, so saving it again writes
        // back the same name.
        cv.put("application_package", alert.getApplicationRule().getValue().packageName);

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        final long insertID = database.insert("application_volume_alert", null, cv);

        // On success the generated id is copied onto the alert so later update and delete calls
        // can target this row.
        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the application volume alert entry
     *
     * @param alert to update
     *
     * @return the result of the operation (failed or success)
     */
    public boolean updateApplicationVolumeAlert(@NonNull final ApplicationVolumeAlert alert) {

        // Rewrites every column of the row whose id equals the alert's id, including
        // creation_date, so the values on the alert replace whatever was stored.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("application_package", alert.getApplicationRule().getValue().packageName);
        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());

        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // The id is bound as a string argument rather than concatenated into the where clause.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        // update returns the number of rows changed; with id as the primary key this is 0 or 1.
        final int state = database.update("application_volume_alert", cv, "id == ?", whereArgs);

        // An alert whose id matches no row, for example one never inserted, yields 0 and therefore
        // false.
        return state == 1;
    }

    /**
     * Get all the no coverage alerts
     *
     * @return all the no coverage alerts
     */
    @NonNull
    public ArrayList<NoCoverageAlert> getNoCoverageAlerts() {

        // No coverage alerts carry no period, historical-data or application rule, so only the
        // time threshold, SIM slot and notification flag are restored beyond the common fields.
        final ArrayList<NoCoverageAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("no_coverage_alert");

        try {
            // NoCoverageAlertColumns has no rule_period or use_historical_data entry, matching the
            // no_coverage_alert table.
            final Cursor cursor = queryBuilder.query(database, NoCoverageAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final NoCoverageAlert alert = new NoCoverageAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a new NoCoverageAlert carries a TimeThresholdRule; the value
                // and unit are restored separately from the two columns.
                final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                // The SIM slot is read back as the plain integer that insertNoCoverageAlert
                // stored.
                alert.getSimRule().setValue(cursor.getInt(cursor.getColumnIndex("sim_slot_number")));
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("no_coverage_alert", e);
        }

        return alerts;
    }

    /**
     * Get all the outgoing call duration alets
     *
     * @return all the outgoing call duration alerts
     */
    @NonNull
    public ArrayList<OutgoingCallDurationAlert> getOutgoingCallDurationAlerts() {

        // Same flow as the other getters; outgoing call duration alerts combine a time threshold
        // with period, SIM, historical-data and notification rules.
        final ArrayList<OutgoingCallDurationAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("outgoing_call_duration_alert");

        try {
            final Cursor cursor = queryBuilder.query(database, OutgoingCallDurationAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final OutgoingCallDurationAlert alert = new OutgoingCallDurationAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a new OutgoingCallDurationAlert carries a TimeThresholdRule.
                final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                alert.getSimRule().setValue(cursor.getInt(cursor.getColumnIndex("sim_slot_number")));
                // The stored ordinal is mapped back through EQAlertPeriod.values(), as in the
                // application volume getter.
                alert.getPeriodRule().setValue(EQAlertPeriod.values()[cursor.getInt(cursor.getColumnIndex("rule_period"))]);
                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("outgoing_call_duration_alert", e);
        }

        return alerts;
    }

    /**
     * Get all the roaming volume alerts
     *
     * @return all the roaming volume alerts
     */
    @NonNull
    public ArrayList<RoamingVolumeAlert> getRoamingVolumeAlerts() {

        // Roaming volume alerts hold the same fields as cellular volume alerts and are read the
        // same way from their own table.
        final ArrayList<RoamingVolumeAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("roaming_volume_alert");

        try {
            final Cursor cursor = queryBuilder.query(database, RoamingVolumeAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final RoamingVolumeAlert alert = new RoamingVolumeAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a new RoamingVolumeAlert carries a VolumeThresholdRule.
                final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                alert.getSimRule().setValue(cursor.getInt(cursor.getColumnIndex("sim_slot_number")));
                alert.getPeriodRule().setValue(EQAlertPeriod.values()[cursor.getInt(cursor.getColumnIndex("rule_period"))]);
                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("roaming_volume_alert", e);
        }

        return alerts;
    }

    /**
     * The class has no public close method, so the helper, and with it the database, is closed
     * only when the garbage collector finalizes this instance.
     */
    @Override
    protected void finalize() throws Throwable {
        helper.close();

        super.finalize();
    }

    /**
     * Get all the wireless volume alerts
     *
     * @return all te wireless volume alerts
     */
    @NonNull
    public ArrayList<WiFiVolumeAlert> getWirelessVolumeAlerts() {

        // Wireless volume alerts have no SIM slot column, so no SIM rule is restored for them.
        final ArrayList<WiFiVolumeAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("wireless_volume_alert");

        // Declared outside the try so the finally block below can reach it.
        Cursor cursor = null;

        try {
            // A null cursor can only remain in the variable if the query itself throws before
            // assignment.
            cursor = queryBuilder.query(database, WirelessVolumeAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final WiFiVolumeAlert alert = new WiFiVolumeAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a new WiFiVolumeAlert carries a VolumeThresholdRule.
                final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                alert.getPeriodRule().setValue(EQAlertPeriod.values()[cursor.getInt(cursor.getColumnIndex("rule_period"))]);
                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("wireless_volume_alert", e);
        }
        finally {
            // The finally block runs on both the normal and the IllegalStateException paths; the
            // null check covers a query that threw before returning a cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

        return alerts;
    }

    /**
     * Create a battery alert entry
     *
     * @param alert to create
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertBatteryAlert(@NonNull final BatteryAlert alert) {

        // Battery alerts store only a percentage threshold plus the historical-data and
        // notification flags; they have no unit, period or SIM column.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        // The cast assumes a BatteryAlert carries a PercentageThresholdRule.
        final PercentageThresholdRule thresholdRule = (PercentageThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // A result of -1 leaves the alert's id unchanged and returns false.
        final long insertID = database.insert("battery_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the battery alert entry
     *
     * @param alert to update
     *
     * @return the result of the operation (failed or success)
     */
    public boolean updateBatteryAlert(@NonNull final BatteryAlert alert) {

        // Rewrites all battery columns for the row matching the alert's id; returns false when no
        // row matches.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final PercentageThresholdRule thresholdRule = (PercentageThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("battery_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Get all the battery alerts
     *
     * @return all the battery alerts
     */
    @NonNull
    public ArrayList<BatteryAlert> getBatteryAlerts() {

        // Battery rows lack rule_unit, rule_period and sim_slot_number, so only the threshold
        // value and two flags are restored beyond the common fields.
        final ArrayList<BatteryAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("battery_alert");

        try {
            final Cursor cursor = queryBuilder.query(database, BatteryAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final BatteryAlert alert = new BatteryAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                final PercentageThresholdRule thresholdRule = (PercentageThresholdRule) alert.getAlertRule();

                // The threshold is read as a double, unlike the volume and time thresholds, which
                // are read with getLong.
                thresholdRule.setValue(cursor.getDouble(cursor.getColumnIndex("rule_value")));

                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("battery_alert", e);
        }

        return alerts;
    }

    /**
     * Delete the application volume alert from the database
     *
     * @param alert to delete
     *
     * @return the result of the operation (failed or success)
     */
    public boolean deleteApplicationVolumeAlert(@NonNull final ApplicationVolumeAlert alert) {
        // Deletion is by id only; the alert's other fields are ignored. delete returns the number
        // of rows removed, so a missing id gives 0 and false.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("application_volume_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Get all the cellular volume alerts
     *
     * @return  all the cellular volume alerts
     */
    @NonNull
    public ArrayList<CellularVolumeAlert> getCellularVolumeAlerts() {

        // Same flow as the other volume getters; cellular alerts restore period, SIM slot,
        // historical-data and notification rules.
        final ArrayList<CellularVolumeAlert> alerts = new ArrayList<>(4);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("cellular_volume_alert");

        try {
            final Cursor cursor = queryBuilder.query(database, CellularVolumeAlertColumns.columns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                final CellularVolumeAlert alert = new CellularVolumeAlert();

                alert.setId(cursor.getLong(cursor.getColumnIndex("id")));
                alert.setName(cursor.getString(cursor.getColumnIndex("name")));
                alert.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
                alert.setLastTriggeredDate(cursor.getLong(cursor.getColumnIndex("last_triggered_date")));
                alert.setActive(cursor.getInt(cursor.getColumnIndex("is_enabled")) == 1);
                alert.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("can_show")) == 1);

                // The cast assumes a new CellularVolumeAlert carries a VolumeThresholdRule.
                final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

                thresholdRule.setValue(cursor.getLong(cursor.getColumnIndex("rule_value")));
                thresholdRule.setUnit(cursor.getInt(cursor.getColumnIndex("rule_unit")));

                alert.getPeriodRule().setValue(EQAlertPeriod.values()[cursor.getInt(cursor.getColumnIndex("rule_period"))]);
                alert.getSimRule().setValue(cursor.getInt(cursor.getColumnIndex("sim_slot_number")));
                alert.getUseHistoricalDataRule().setValue(cursor.getInt(cursor.getColumnIndex("use_historical_data")) == 1);
                alert.getShowNotificationRule().setValue(cursor.getInt(cursor.getColumnIndex("show_notification")) == 1);

                alerts.add(alert);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            logInvalidTable("cellular_volume_alert", e);
        }

        return alerts;
    }

    /**
     * Delete the battery alert from the database
     *
     * @param alert to delete
     *
     * @return the result of the operation (failed or success)
     */
    public boolean deleteBatteryAlert(@NonNull final BatteryAlert alert) {
        // Removes the battery row with the alert's id; true only when exactly one row was deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("battery_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Delete the cellular volume alert from the database
     *
     * @param alert to delete
     *
     * @return  the result of the operation (failed or success)
     */
    public boolean deleteCellularVolumeAlert(@NonNull final CellularVolumeAlert alert) {
        // Removes the cellular volume row with the alert's id; true only when exactly one row was
        // deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("cellular_volume_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Delete the no coverage alert from the database
     *
     * @param alert to delete
     *
     * @return  the result of the operation (failed or success)
     */
    public boolean deleteNoCoverageAlert(@NonNull final NoCoverageAlert alert) {
        // Removes the no coverage row with the alert's id; true only when exactly one row was
        // deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("no_coverage_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Delete the outgoing call duration alert from the database
     *
     * @param alert to delete
     *
     * @return the result of the operation (failed or success)
     */
    public boolean deleteOutgoingCallDurationAlert(@NonNull final OutgoingCallDurationAlert alert) {
        // Removes the outgoing call duration row with the alert's id; true only when exactly one
        // row was deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("outgoing_call_duration_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Delete the roaming volume alert from the database
     *
     * @param alert to delete
     *
     * @return the result of the operation (failed or success)
     */
    public boolean deleteRoamingVolumeAlert(@NonNull final RoamingVolumeAlert alert) {
        // Removes the roaming volume row with the alert's id; true only when exactly one row was
        // deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("roaming_volume_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Delete the wireless volume alert from the database
     *
     * @param alert to delete
     *
     * @return the result of the operation (failed or success)
     */
    public boolean deleteWirelessVolumeAlert(@NonNull final WiFiVolumeAlert alert) {
        // Removes the wireless volume row with the alert's id; true only when exactly one row was
        // deleted.
        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.delete("wireless_volume_alert", "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Insert the cellular volume alerts
     *
     * @param alert to insert
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertCellularVolumeAlert(@NonNull final CellularVolumeAlert alert) {

        // Writes the volume threshold, period ordinal, SIM slot and two flags; the id column is
        // left to AUTOINCREMENT.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // A result of -1 means the insert failed and the alert keeps its previous id.
        final long insertID = database.insert("cellular_volume_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Log the invalid table warning
     *
     * @param table name
     */
    private void logInvalidTable(@NonNull final String table, @NonNull final Exception exception) {
        // Both warnings share one log tag, and the table name is written first so the exception
        // message that follows can be tied to it.
        EQLog.w("ALERTING_DATABASE", table + " is invalid table");
        EQLog.w("ALERTING_DATABASE", exception.getMessage());
    }

    /**
     * Update the cellular volume alert
     *
     * @param alert to update
     *
     * @return the result of the operation (failed or success)
     */
    public boolean updateCellularVolumeAlert(@NonNull final CellularVolumeAlert alert) {

        // Rewrites every cellular column for the row matching the alert's id; the result is true
        // only when exactly one row changed.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("cellular_volume_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Insert the no coverage alert
     *
     * @param alert to insert
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertNoCoverageAlert(@NonNull final NoCoverageAlert alert) {

        // No coverage alerts have no period or historical-data column, so neither is written.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        // The cast assumes a NoCoverageAlert carries a TimeThresholdRule.
        final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());

        // On success the generated id is stored on the alert for later update and delete calls.
        final long insertID = database.insert("no_coverage_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the no coverage alert
     *
     * @param alert to update
     *
     * @return the state of the operation (failed or success)
     */
    public boolean updateNoCoverageAlert(@NonNull final NoCoverageAlert alert) {
        // Same column set as insertNoCoverageAlert, applied to the row whose id matches the
        // alert's id.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("no_coverage_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Insert the outgoing call duration alert
     *
     * @param alert to insert
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertOutgoingCallDurationAlert(@NonNull final OutgoingCallDurationAlert alert) {

        // Writes the time threshold, period ordinal, historical-data flag, SIM slot and
        // notification flag for a new row.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // The returned row id becomes the alert's id; -1 signals failure and returns false.
        final long insertID = database.insert("outgoing_call_duration_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the outgoing call duration alert
     *
     * @param alert to update
     *
     * @return the state of the operation (failed or success)
     */
    public boolean updateOutgoingCallDurationAlert(@NonNull final OutgoingCallDurationAlert alert) {
        // Same column set as insertOutgoingCallDurationAlert, applied to the row whose id matches.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final TimeThresholdRule thresholdRule = (TimeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("outgoing_call_duration_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Insert the roaming volume alert
     *
     * @param alert to insert
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertRoamingVolumeAlert(@NonNull final RoamingVolumeAlert alert) {

        // Writes the same columns as insertCellularVolumeAlert, into the roaming table.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // The returned row id becomes the alert's id; -1 signals failure and returns false.
        final long insertID = database.insert("roaming_volume_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the roaming volume alert
     *
     * @param alert to update
     *
     * @return the state of the operation (failed or success)
     */
    public boolean updateRoamingVolumeAlert(@NonNull final RoamingVolumeAlert alert) {
        // Same column set as insertRoamingVolumeAlert, applied to the row whose id matches.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("sim_slot_number", alert.getSimRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("roaming_volume_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    /**
     * Insert the wireless volume alert
     *
     * @param alert to insert
     *
     * @return the result of the operation (failed or success)
     */
    public boolean insertWirelessVolumeAlert(@NonNull final WiFiVolumeAlert alert) {

        // No sim_slot_number is written because the wireless table has no such column.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        // The returned row id becomes the alert's id; -1 signals failure and returns false.
        final long insertID = database.insert("wireless_volume_alert", null, cv);

        if (insertID != -1) {
            alert.setId(insertID);
            return true;
        }

        return false;
    }

    /**
     * Update the wireless volume alert
     *
     * @param alert to update
     *
     * @return the state of the operation (failed or success)
     */
    public boolean updateWirelessVolumeAlert(@NonNull final WiFiVolumeAlert alert) {
        // Same column set as insertWirelessVolumeAlert, applied to the row whose id matches.
        final ContentValues cv = new ContentValues();

        cv.put("name", alert.getName());
        cv.put("creation_date", alert.getCreationDate());
        cv.put("last_triggered_date", alert.getLastTriggeredDate());
        cv.put("is_enabled", alert.isActive());
        cv.put("can_show", alert.canShowNotification());

        final VolumeThresholdRule thresholdRule = (VolumeThresholdRule) alert.getAlertRule();

        cv.put("rule_value", thresholdRule.getValue());
        cv.put("rule_unit", thresholdRule.getUnit());

        cv.put("rule_period", alert.getPeriodRule().getValue().ordinal());

        cv.put("use_historical_data", alert.getUseHistoricalDataRule().getValue());
        cv.put("show_notification", alert.getShowNotificationRule().getValue());

        final String[] whereArgs = {String.valueOf(alert.getId())};
        final int state = database.update("wireless_volume_alert", cv, "id == ?", whereArgs);

        return state == 1;
    }

    //----------------------------------------------------------------------------------------------

    //                                     Inner API

    //----------------------------------------------------------------------------------------------

    private static final class AlertingDatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper compares this value with the version stored in the file; raising it
         * makes the next open run onUpgrade, which discards every stored alert.
         */
        static final int VERSION = 2;
        /**
         * File name inside the app's private database directory; every instance of this class
         * opens the same file.
         */
        static final String NAME = "AlertingDatabase.db";

        /**
         * Database helper constructor
         *
         * @param context to initialize the helper
         */
        private AlertingDatabaseHelper(@NonNull final Context context) {
            // Passing null selects the default cursor factory.
            super(context, NAME, null, VERSION);
        }

        /**
         * Runs only when the database file is first created, inside the helper's open transaction,
         * and also from onUpgrade after the tables are dropped.
         */
        @Override
        public void onCreate(final SQLiteDatabase database) {

            // Booleans, dates and enum ordinals all use INTEGER columns; the id is AUTOINCREMENT,
            // so a deleted id is not handed out again.
            final String applicationVolumeAlertTable = "CREATE TABLE application_volume_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "rule_period INTEGER," +
                "application_package TEXT," +
                "use_historical_data INTEGER," +
                "sim_slot_number INTEGER," +
                "show_notification INTEGER)";

            // The battery table has no rule_unit, rule_period or sim_slot_number column, matching
            // what the battery methods read and write.
            final String batteryAlertTable = "CREATE TABLE battery_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "use_historical_data INTEGER," +
                "show_notification INTEGER)";

            final String cellularVolumeTable = "CREATE TABLE cellular_volume_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "rule_period INTEGER," +
                "use_historical_data INTEGER," +
                "sim_slot_number INTEGER," +
                "show_notification INTEGER)";

            // No rule_period or use_historical_data column here, unlike the outgoing call table
            // that also uses a time threshold.
            final String noCoverageTable = "CREATE TABLE no_coverage_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "sim_slot_number INTEGER," +
                "show_notification INTEGER)";

            final String outgoingCallDurationTable = "CREATE TABLE outgoing_call_duration_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "rule_period INTEGER," +
                "use_historical_data INTEGER," +
                "sim_slot_number INTEGER," +
                "show_notification INTEGER)";

            final String roamingVolumeTable = "CREATE TABLE roaming_volume_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "rule_period INTEGER," +
                "use_historical_data INTEGER," +
                "sim_slot_number INTEGER," +
                "show_notification INTEGER)";

            // The only volume table without sim_slot_number.
            final String wirelessVolumeTable = "CREATE TABLE wireless_volume_alert (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "creation_date INTEGER," +
                "last_triggered_date INTEGER," +
                "is_enabled INTEGER," +
                "can_show INTEGER," +
                "rule_value INTEGER," +
                "rule_unit INTEGER," +
                "rule_period INTEGER," +
                "use_historical_data INTEGER," +
                "show_notification INTEGER)";

            // The seven tables do not reference one another, so the order of these statements does
            // not matter.
            database.execSQL(applicationVolumeAlertTable);
            database.execSQL(batteryAlertTable);
            database.execSQL(cellularVolumeTable);
            database.execSQL(noCoverageTable);
            database.execSQL(outgoingCallDurationTable);
            database.execSQL(roamingVolumeTable);
            database.execSQL(wirelessVolumeTable);
        }

        /**
         * Ignores oldVersion and newVersion: any version change, from any value, wipes every table
         * and rebuilds the current schema.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
            // IF EXISTS keeps the drop from failing when a table was never created under the old
            // version.
            database.execSQL("DROP TABLE IF EXISTS application_volume_alert");
            database.execSQL("DROP TABLE IF EXISTS battery_alert");
            database.execSQL("DROP TABLE IF EXISTS cellular_volume_alert");
            database.execSQL("DROP TABLE IF EXISTS no_coverage_alert");
            database.execSQL("DROP TABLE IF EXISTS outgoing_call_duration_alert");
            database.execSQL("DROP TABLE IF EXISTS roaming_volume_alert");
            database.execSQL("DROP TABLE IF EXISTS wireless_volume_alert");

            // Recreates the tables with the same statements used for a fresh install, leaving them
            // empty.
            onCreate(database);
        }
    }

    /**
     * All the application volume alert table columns
     */
    private static final class ApplicationVolumeAlertColumns {
        /**
         * Projection for getApplicationVolumeAlerts; every column that method reads by name must
         * be listed here.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "rule_period",
            "application_package",
            "use_historical_data",
            "sim_slot_number",
            "show_notification"
        };
    }

    /**
     * All the battery alert table columns
     */
    private static final class BatteryAlertColumns {
        /**
         * Projection for getBatteryAlerts; it lists only the nine columns the battery table
         * defines.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "use_historical_data",
            "show_notification"
        };
    }

    /**
     * All the cellular volume alert table columns
     */
    private static final class CellularVolumeAlertColumns {
        /**
         * The order differs from the table definition, which is harmless because rows are read by
         * column name rather than position.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "rule_period",
            "use_historical_data",
            "show_notification",
            "sim_slot_number"
        };
    }

    /**
     * All the no coverage alert table columns
     */
    private static final class NoCoverageAlertColumns {
        /**
         * Lists sim_slot_number after show_notification, unlike the table definition; reads use
         * names, so position does not matter.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "show_notification",
            "sim_slot_number"
        };
    }

    /**
     * All the outgoing call duration table columns
     */
    private static final class OutgoingCallDurationAlertColumns {
        /**
         * Projection for getOutgoingCallDurationAlerts, covering every column of its table.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "rule_period",
            "use_historical_data",
            "show_notification",
            "sim_slot_number"
        };
    }

    /**
     * All the roaming volume table columns
     */
    private static final class RoamingVolumeAlertColumns {
        /**
         * Projection for getRoamingVolumeAlerts, covering every column of its table.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "rule_period",
            "use_historical_data",
            "show_notification",
            "sim_slot_number"
        };
    }

    /**
     * All the wireless volume table columns
     */
    private static final class WirelessVolumeAlertColumns {
        /**
         * Has no sim_slot_number entry, matching the wireless table and getWirelessVolumeAlerts.
         */
        static final String[] columns = {
            "id",
            "name",
            "creation_date",
            "last_triggered_date",
            "is_enabled",
            "can_show",
            "rule_value",
            "rule_unit",
            "rule_period",
            "use_historical_data",
            "show_notification"
        };
    }
}
