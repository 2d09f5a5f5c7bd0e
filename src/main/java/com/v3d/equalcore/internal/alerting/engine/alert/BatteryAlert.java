/*
 * Battery alert. Its constructor builds a percentage threshold rule, a historical-data rule and a
 * notification rule, then binds to the battery cube. computeValue reads a RESULT value as a double
 * from that cube and turns it into a ratio, clamped so it never goes below zero.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQBatteryAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

public class BatteryAlert extends AbstractAlert implements EQBatteryAlert {

    public static final Parcelable.Creator<BatteryAlert> CREATOR = new Parcelable.Creator<BatteryAlert>() {

        @Override
        public BatteryAlert createFromParcel(Parcel parcel) {
            return new BatteryAlert(parcel);
        }

        @Override
        public BatteryAlert[] newArray(int i) {
            return new BatteryAlert[i];
        }
    };

    /**
     * No period or SIM rule is created, so those slots stay null and the query below takes no SIM
     * limit.
     */
    public BatteryAlert() {
        this.service = EQService.TBM_BATTERY;

        alertRule = new PercentageThresholdRule();
        rules.add(alertRule);

        useHistoricalDataRule = new UseHistoricalDataRule();
        rules.add(useHistoricalDataRule);

        showNotificationRule = new ShowNotificationRule();
        rules.add(showNotificationRule);

        initDataSource();
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod eqBillingPeriod) {

        if (cursorSource == null) initDataSource();

        if (cursorSource != null) {

            // Uses the plain query rather than the limited query used by the volume and call
            // alerts.
            Cursor cursor = cursorSource.queryAlerts(this, eqBillingPeriod);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Read as a double, unlike the long values the other cube-backed alerts read.
                    double value = cursor.getDouble(cursor.getColumnIndex("RESULT"));
                    cursor.close();

                    double ratio = ((PercentageThresholdRule) alertRule).calculateRatio(value);
                    // Negative ratios are reported as 0.0; for example, -0.2 becomes 0.0 while 0.8
                    // is kept.
                    return ratio > 0.0 ? ratio : 0.0;
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return 0.0;
    }

    /**
     * Binds this alert to the battery cube.
     */
    @VisibleForTesting
    public void initDataSource() {
        try {
            // The table key is a different class also named BatteryAlert, hence the fully
            // qualified name.
            setDataSource(CubeDatabaseManager.getInstance().getEventStore().getTable(com.v3d.equalcore.internal.alerting.battery.BatteryAlert.class));
        } catch (NotInitializedException e) {
            EQLog.w("ALERTING_BATTERY", "Can't be initialize cube Battery : " + e.getMessage());
        }
    }

    private BatteryAlert(Parcel parcel) {
        super(parcel);
    }
}
