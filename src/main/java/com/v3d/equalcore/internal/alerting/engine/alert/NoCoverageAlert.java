/*
 * No-coverage alert with a time threshold, a notification rule and a SIM rule, and no cube data
 * source. Its value comes only from a timestamp pushed in through setLastTimestamp, which
 * computeValue hands to the time threshold rule.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.EQResultManager;
import com.v3d.equalcore.external.manager.alerting.alert.EQNoCoverageAlert;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;

public class NoCoverageAlert extends AbstractAlert implements EQNoCoverageAlert {

    public static final Parcelable.Creator<NoCoverageAlert> CREATOR = new Parcelable.Creator<NoCoverageAlert>() {
        @Override
        public NoCoverageAlert createFromParcel(Parcel parcel) {
            return new NoCoverageAlert(parcel);
        }

        @Override
        public NoCoverageAlert[] newArray(int i) {
            return new NoCoverageAlert[i];
        }
    };

    /**
     * -1 means no value has been set. The field is not written to the parcel, so restored alerts
     * start unset.
     */
    private long lastTimestamp = -1L;

    public NoCoverageAlert() {
        this.service = EQService.NETSTAT;

        alertRule = new TimeThresholdRule();
        rules.add(alertRule);

        showNotificationRule = new ShowNotificationRule();
        rules.add(showNotificationRule);

        simRule = new SimRule();
        rules.add(simRule);
    }

    @Override
    public double computeValue(@Nullable EQBillingPeriod eqBillingPeriod) {

        // The unset state yields 0.0 without consulting the rule, and the billing period argument
        // is ignored in both branches.
        if (lastTimestamp > -1L) {
            return ((TimeThresholdRule) alertRule).calculateRatio(lastTimestamp);
        } else {
            return 0.0;
        }
    }

    /**
     * Allow to set the timestamp to computed no coverage
     *
     * @param timestamp the no coverage timestamp, -1 when unset
     */
    public void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    private NoCoverageAlert(Parcel parcel) {
        super(parcel);
    }

    @Override
    public boolean isEventEnable(EQResultManager eqAccessPoint) {
        // A null result manager counts as disabled; otherwise the decision is delegated to it with
        // a fixed event code.
        return eqAccessPoint != null && eqAccessPoint.isEventEnable(4);
    }
}
