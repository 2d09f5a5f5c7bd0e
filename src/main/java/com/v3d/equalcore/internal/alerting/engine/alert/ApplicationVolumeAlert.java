/*
 * Application volume alert. Its constructor creates volume threshold, period, application,
 * historical-data, notification and SIM rules, then binds to the volume cube. computeValue queries
 * that cube for this alert, reads a single RESULT byte count and converts it to a ratio with the
 * threshold rule.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQApplicationVolumeAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.rule.ApplicationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

public class ApplicationVolumeAlert extends AbstractAlert implements EQApplicationVolumeAlert {

    /**
     * Rebuilds instances from a Parcel through the private constructor, which restores fields but
     * does not bind a data source.
     */
    public static final Parcelable.Creator<ApplicationVolumeAlert> CREATOR = new Parcelable.Creator<ApplicationVolumeAlert>() {

        @Override
        public ApplicationVolumeAlert createFromParcel(Parcel parcel) {
            return new ApplicationVolumeAlert(parcel);
        }

        @Override
        public ApplicationVolumeAlert[] newArray(int i) {
            return new ApplicationVolumeAlert[i];
        }
    };

    public ApplicationVolumeAlert() {
        this.service = EQService.APPLICATIONS_STATISTICS;

        alertRule = new VolumeThresholdRule();
        // Each slot is added to rules by hand because rebuildRules runs only on parcel restore.
        rules.add(alertRule);

        periodRule = new PeriodRule();
        rules.add(periodRule);

        applicationRule = new ApplicationRule();
        rules.add(applicationRule);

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
            // On failure the alert still exists with a null cursor source, and computeValue
            // retries the binding later.
            EQLog.w("ALERTING_VOLUME_APPLICATION", "Can't be initialize cube Volume : " + e.getMessage());
        }
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod eqBillingPeriod) {

        // Covers parcel-restored alerts and a cube that was not ready when the alert was
        // constructed.
        if (cursorSource == null) initDataSource();

        if (cursorSource != null) {

            // Reads the SIM rule's value, so simRule must be non-null here; the constructor always
            // sets it.
            Cursor cursor = cursorSource.queryAlertsWithLimit(this, eqBillingPeriod, simRule.getValue());
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    long value = cursor.getLong(cursor.getColumnIndex("RESULT"));
                    // Closed before returning so the cursor does not leak on the success path.
                    cursor.close();

                    return ((VolumeThresholdRule) alertRule).calculateRatio(value);
                }
            }
            // Closes an empty or unmovable cursor that the branch above left open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // No data source, no cursor or no rows all give a ratio of 0.0.
        return 0.0;
    }

    private ApplicationVolumeAlert(Parcel parcel) {
        super(parcel);
    }
}
