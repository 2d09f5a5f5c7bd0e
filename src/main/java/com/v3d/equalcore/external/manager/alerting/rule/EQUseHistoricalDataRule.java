/*
 * Defines a rule with a Boolean value on an alert. Its CREATOR forwards unparcelling to the
 * UseHistoricalDataRule creator and builds arrays of that class, so a parcel restores that
 * implementation behind this interface.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;

/**
 * This object defines whether historical data is used by an alert
 */
public interface EQUseHistoricalDataRule extends EQAlertRuleBase<Boolean> {

    Parcelable.Creator<EQUseHistoricalDataRule> CREATOR = new Parcelable.Creator<EQUseHistoricalDataRule>() {
        @Override
        public EQUseHistoricalDataRule createFromParcel(Parcel in) {
            return UseHistoricalDataRule.CREATOR.createFromParcel(in);
        }

        @Override
        public UseHistoricalDataRule[] newArray(int size) {
            return new UseHistoricalDataRule[size];
        }
    };
}
