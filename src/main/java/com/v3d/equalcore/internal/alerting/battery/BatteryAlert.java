/*
 * Stores battery samples in a cube table with a TIMESTAMP dimension and a battery_level value, and
 * answers alert queries with the hourly battery drain. onDataReceived writes each EQTbmBatteryData
 * sample asynchronously and then notifies the listener. queryAlerts reads the live level from the
 * sticky battery broadcast and compares it with the oldest sample stored in the last hour. The
 * limited query form returns the same result.
 */
package com.v3d.equalcore.internal.alerting.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmBatteryData;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.cube.AlertCursorSource;
import com.v3d.equalcore.internal.alerting.cube.AlertRuleCube;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class BatteryAlert extends AlertRuleCube implements AlertCursorSource {

    /**
     * Used only to read the sticky battery broadcast when an alert is evaluated.
     */
    @NonNull
    private final Context context;

    /**
     * Sets the table layout used by every store and query: the sample time as the one dimension
     * and the battery level as the one value.
     */
    public BatteryAlert(@NonNull final Context context, final SQLiteDatabase db) {
        super(db, "AlertBattery", 2L);
        this.context = context;
        List<Dimension> dimensions = new ArrayList<Dimension>(1);
        List<Value> values = new ArrayList<Value>(1);
        dimensions.add(BatteryAlertTimestamp.timestamp);
        values.add(BatteryLevelColumn.batteryLevel);
        setColumns(dimensions, values);
    }

    /**
     * Data of any other type is ignored and nothing is written.
     */
    public void onDataReceived(final @NonNull EQData data) {
        if (data instanceof EQTbmBatteryData) {
            // The listener is told once the sample is written, so the completion counts it.
            this.storeAsync(data, "TIMESTAMP", new Callback2() {
                @Override
                public void onComplete(CubeEvent event, long insertionCount) {
                    if (listener != null) {
                        listener.onNewBatteryData();
                    }
                }
            });
        }
    }

    @Override
    public Cursor queryAlerts(@NonNull final AbstractAlert alert, @Nullable final EQBillingPeriod billingPeriod) {
        long timestamp = System.currentTimeMillis();
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and just returns the last sticky battery intent, or
        // null if there is none.
        Intent batteryStatus = context.registerReceiver(null, batteryLevelFilter);

        // Stays 0 when no battery intent is available, so the query then compares stored levels
        // against 0.
        double likelyBatteryLevel = 0;
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Converts the raw level to a percentage; for example level 57 on scale 200 gives
            // 28.5, which the int cast in the query truncates to 28.
            likelyBatteryLevel = level * 100.0 / scale;
        }

        // Battery level change per hour between the oldest reading of the last hour and the current level
        String query = "SELECT 3600 * ( LAST.battery_level - OLD.battery_level ) " +
                "/ ( ( OLD.TIMESTAMP - LAST.TIMESTAMP ) / 1000) AS RESULT FROM " +
                "(SELECT battery_level, TIMESTAMP FROM " + getTableName() +
                " WHERE TIMESTAMP > " + (timestamp - 1000 * 3600) + " ORDER BY TIMESTAMP ASC LIMIT 1) LAST," +
                " (SELECT " + (int)likelyBatteryLevel + " AS battery_level, " + timestamp + " AS TIMESTAMP) OLD";


        EQLog.d("AlertBattery", "getResultFromAlert: " +query);

        // LAST is the oldest row of the past hour and OLD is the live reading, so the result is
        // positive while draining. For example, 80 stored 30 minutes ago and 70 now gives 3600 *
        // 10 / 1800 = 20 points per hour. With no row in the past hour the cross join returns no
        // rows.
        return database.rawQuery(query, null);
    }


    /**
     * The limit is ignored, and the query yields at most one row.
     */
    @Override
    public Cursor queryAlertsWithLimit(@NonNull final AbstractAlert abstractAlert, @Nullable final EQBillingPeriod billingPeriod, @Nullable final Integer integer) {
        return this.queryAlerts(abstractAlert, billingPeriod);
    }
}
