/*
 * Builds an alert that compares roaming data volume, filtered by SIM, against a volume threshold
 * and reports usage as a ratio. The public constructor registers five rules in the shared rules
 * list and then points the alert at the VolumeAlertingCube table. computeValue queries that source
 * for the billing period and SIM, reads the RESULT column of the first row, and hands it to the
 * threshold rule. A parceled copy skips the table lookup, and computeValue redoes it on demand.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQRoamingVolumeAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

/**
 * {@link EQRoamingVolumeAlert} implementation for roaming volume.
 */
public class RoamingVolumeAlert extends AbstractAlert implements EQRoamingVolumeAlert {


    /**
     * Constructor
     */
    public RoamingVolumeAlert() {
        super();
        service = EQService.APPLICATIONS_STATISTICS;
        // alertRule must be a VolumeThresholdRule, because computeValue casts it back to that
        // type.
        alertRule = new VolumeThresholdRule();
        rules.add(alertRule);
        periodRule = new PeriodRule();
        rules.add(periodRule);
        useHistoricalDataRule = new UseHistoricalDataRule();
        rules.add(useHistoricalDataRule);
        showNotificationRule = new ShowNotificationRule();
        rules.add(showNotificationRule);
        // The value of this rule is passed to the cube query in computeValue, and it may still be
        // null when that happens.
        simRule = new SimRule();
        rules.add(simRule);
        // This runs only after every rule exists. If the cube database is not initialized, the
        // alert is still built but has no data source.
        rebuildRules();
    }

    /**
     * Private constructor (for the Parcelable implementation)
     *
     * @param in parcel
     */
    private RoamingVolumeAlert(Parcel in) {
        // This constructor does not call rebuildRules; computeValue does that lazily while
        // cursorSource is null.
        super(in);
    }

    private void rebuildRules() {
        // Set the volume-alerting cube of cubedatabasemanager as the data source
        try {
            setDataSource(CubeDatabaseManager.getInstance().getEventStore().getTable(VolumeAlertingCube.class));
        } catch (NotInitializedException e) {
            // The failure is only logged and not rethrown, so construction and computeValue carry
            // on without a source.
            EQLog.w("ALERTING_VOLUME_ROAMING", "Can't be initialize cube Volume : " + e.getMessage());
        }
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod billing_period) {
        // The cube lookup is retried here, so an alert created before the database was ready can
        // still be evaluated later.
        if(cursorSource == null){
            rebuildRules();
        }
        if(this.cursorSource != null){
            Cursor c = this.cursorSource.queryAlertsWithLimit(this,billing_period,simRule.getValue());
            // A value is read only from an open, non-empty cursor that is positioned on its first
            // row. The cursor is closed before the ratio is computed.
            if (c != null && !c.isClosed() && c.getCount() > 0 && c.moveToFirst()) {
                long usedVolume = c.getLong(c.getColumnIndex("RESULT"));
                c.close();
                // Example: a RESULT of 750 with a threshold of 1000 gives 0.75. A null or zero
                // threshold gives 0.
                return ((VolumeThresholdRule) alertRule).calculateRatio(usedVolume);
            }
            // An empty or unreadable result still releases the cursor and then falls through to 0.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // 0 is also returned when no data source could be obtained.
        return 0;
    }



    public static final Parcelable.Creator<RoamingVolumeAlert> CREATOR
            = new Parcelable.Creator<RoamingVolumeAlert>() {
        public RoamingVolumeAlert createFromParcel(Parcel in) {
            return new RoamingVolumeAlert(in);
        }

        public RoamingVolumeAlert[] newArray(int size) {
            return new RoamingVolumeAlert[size];
        }
    };
}
