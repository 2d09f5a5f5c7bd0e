/*
 * Cellular volume alert. Its constructor creates volume threshold, period, historical-data,
 * notification and SIM rules, then binds to the volume cube. It uses the same service value and
 * cube as the application alert but has no application rule. computeValue reads one RESULT byte
 * count, limited by the SIM rule, and converts it to a ratio.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQCellularVolumeAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

public class CellularVolumeAlert extends AbstractAlert implements EQCellularVolumeAlert {

    /**
     * Parcel restore goes through the private constructor, which leaves cursorSource null until
     * the first computeValue call.
     */
    public static final Parcelable.Creator<CellularVolumeAlert> CREATOR = new Parcelable.Creator<CellularVolumeAlert>() {
        @Override
        public CellularVolumeAlert createFromParcel(Parcel parcel) {
            return new CellularVolumeAlert(parcel);
        }

        @Override
        public CellularVolumeAlert[] newArray(int i) {
            return new CellularVolumeAlert[i];
        }
    };

    public CellularVolumeAlert() {
        this.service = EQService.APPLICATIONS_STATISTICS;

        alertRule = new VolumeThresholdRule();
        // The rules list is filled in step with the slots, so keep both in sync when adding a
        // rule.
        rules.add(alertRule);

        periodRule = new PeriodRule();
        rules.add(periodRule);

        useHistoricalDataRule = new UseHistoricalDataRule();
        rules.add(useHistoricalDataRule);

        showNotificationRule = new ShowNotificationRule();
        rules.add(showNotificationRule);

        simRule = new SimRule();
        rules.add(simRule);

        initDataSource();
    }

    /**
     * Binds this alert to the volume cube.
     */
    private void initDataSource() {
        try {
            setDataSource(CubeDatabaseManager.getInstance().getEventStore().getTable(VolumeAlertingCube.class));
        } catch (NotInitializedException e) {
            // The exception is logged and swallowed, leaving cursorSource null so computeValue
            // returns 0.0 unless a later retry succeeds.
            EQLog.w("ALERTING_VOLUME_MOBILE", "Can't be initialize cube Volume : " + e.getMessage());
        }
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod eqBillingPeriod) {

        // Lazy retry for alerts built before the cube store was initialized or restored from a
        // parcel.
        if (cursorSource == null) initDataSource();

        if (cursorSource != null) {

            Cursor cursor = cursorSource.queryAlertsWithLimit(this, eqBillingPeriod, simRule.getValue());
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // RESULT is read as a long byte count from the first row only; any further
                    // rows are ignored.
                    long value = cursor.getLong(cursor.getColumnIndex("RESULT"));
                    cursor.close();

                    return ((VolumeThresholdRule) alertRule).calculateRatio(value);
                }
            }
            // Closes a cursor that was empty or could not move to its first row.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return 0.0;
    }

    private CellularVolumeAlert(Parcel parcel) {
        super(parcel);
    }
}
