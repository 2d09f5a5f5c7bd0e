/*
 * Builds an alert that compares WiFi data volume against a volume threshold and reports usage as a
 * ratio. The public constructor registers four rules, with no SIM rule, in the shared rules list
 * and then points the alert at the VolumeAlertingCube table. computeValue queries that source for
 * the billing period only, reads the RESULT column of the first row, and hands it to the threshold
 * rule. A parceled copy skips the table lookup, and computeValue redoes it on demand.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQWiFiVolumeAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

/**
 * {@link EQWiFiVolumeAlert} implementation for WiFi volume.
 */
public class WiFiVolumeAlert extends AbstractAlert implements EQWiFiVolumeAlert {


    /**
     * Constructor
     */
    public WiFiVolumeAlert() {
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
        // This runs only after the rules exist. If the cube database is not initialized, the alert
        // is still built but has no data source.
        rebuildRules();
    }

    /**
     * Private constructor (for the Parcelable implementation)
     * @param in parcel
     */
    private WiFiVolumeAlert(Parcel in) {
        // This constructor does not call rebuildRules; computeValue does that lazily while
        // cursorSource is null.
        super(in);
    }

    private void rebuildRules() {
        // Set the volume-alerting cube of cubedatabasemanager as the data source
        try {
            setDataSource(CubeDatabaseManager.getInstance().getEventStore().getTable(VolumeAlertingCube.class));
        } catch (NotInitializedException e) {
            // The failure is only logged, and computeValue retries while cursorSource is null.
            EQLog.w("ALERTING_VOLUME_WIFI","Can't be initialize cube Volume : "+e.getMessage());
        }
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod billing_period) {
        if(cursorSource == null){
            rebuildRules();
        }
        if(this.cursorSource != null){
            // Unlike the roaming alert, this query takes no SIM argument.
            Cursor c = this.cursorSource.queryAlerts(this,billing_period);
            // A value is read only from an open, non-empty cursor on its first row, which is
            // closed before the ratio is computed.
            if (c != null && !c.isClosed() && c.getCount() > 0 && c.moveToFirst()) {
                long usedVolume = c.getLong(c.getColumnIndex("RESULT"));
                c.close();
                // Example: a RESULT of 200 with a threshold of 800 gives 0.25. A null or zero
                // threshold gives 0.
                return ((VolumeThresholdRule) alertRule).calculateRatio(usedVolume);
            }
            // An empty result still releases the cursor before falling through to 0.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return 0;
    }



    public static final Parcelable.Creator<WiFiVolumeAlert> CREATOR
            = new Parcelable.Creator<WiFiVolumeAlert>() {
        public WiFiVolumeAlert createFromParcel(Parcel in) {
            return new WiFiVolumeAlert(in);
        }

        public WiFiVolumeAlert[] newArray(int size) {
            return new WiFiVolumeAlert[size];
        }
    };
}
