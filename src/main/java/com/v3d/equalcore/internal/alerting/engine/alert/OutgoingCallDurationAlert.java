/*
 * Outgoing call duration alert. Its constructor creates time threshold, period, historical-data,
 * notification and SIM rules, then binds to the voice cube. computeValue queries that cube for
 * this alert, limited by the SIM rule value, reads one RESULT number from the first row and
 * converts it to a ratio with the time threshold rule.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQOutgoingCallDurationAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.alerting.voice.VoiceAlert;

public class OutgoingCallDurationAlert extends AbstractAlert implements EQOutgoingCallDurationAlert {

    /**
     * Creates instances from a Parcel; restored alerts have no cube binding until computeValue
     * runs.
     */
    public static final Parcelable.Creator<OutgoingCallDurationAlert> CREATOR = new Parcelable.Creator<OutgoingCallDurationAlert>() {
        @Override
        public OutgoingCallDurationAlert createFromParcel(Parcel parcel) {
            return new OutgoingCallDurationAlert(parcel);
        }

        @Override
        public OutgoingCallDurationAlert[] newArray(int i) {
            return new OutgoingCallDurationAlert[i];
        }
    };

    public OutgoingCallDurationAlert() {
        this.service = EQService.VOICE;

        alertRule = new TimeThresholdRule();
        // Same rule class as the no-coverage alert, but here its input comes from the voice cube
        // instead of a pushed timestamp.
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
     * Binds this alert to the voice cube.
     */
    private void initDataSource() {
        try {
            setDataSource(CubeDatabaseManager.getInstance().getEventStore().getTable(VoiceAlert.class));
        } catch (NotInitializedException e) {
            // An uninitialized store is only logged; the alert stays usable and reports 0.0 until
            // binding succeeds.
            EQLog.w("ALERTING_VOICE", "Can't be initialize cube Voice : " + e.getMessage());
        }
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod eqBillingPeriod) {

        // Retried on every call while unbound, so each computation attempts the lookup again.
        if (cursorSource == null) initDataSource();

        if (cursorSource != null) {

            Cursor cursor = cursorSource.queryAlertsWithLimit(this, eqBillingPeriod, simRule.getValue());
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Only the first row counts, and the value goes straight to the rule with no
                    // clamping, unlike the battery alert.
                    long value = cursor.getLong(cursor.getColumnIndex("RESULT"));
                    // Closed before the return so the success path does not leak the cursor.
                    cursor.close();

                    return ((TimeThresholdRule) alertRule).calculateRatio(value);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Returned when unbound, when no cursor came back, or when the cursor had no rows.
        return 0.0;
    }

    private OutgoingCallDurationAlert(Parcel parcel) {
        super(parcel);
    }
}
