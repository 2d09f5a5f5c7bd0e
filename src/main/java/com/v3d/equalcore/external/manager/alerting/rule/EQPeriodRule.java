/*
 * Defines the period rule of an alert, whose value is an EQAlertPeriod. Its CREATOR hands
 * unparcelling to the internal PeriodRule creator and builds PeriodRule arrays, so a parcel yields
 * a PeriodRule seen through this interface.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;

/**
 * This object defines a period rule to apply on an alert
 */
public interface EQPeriodRule extends EQAlertRuleBase<EQAlertPeriod> {
    Parcelable.Creator<EQPeriodRule> CREATOR = new Parcelable.Creator<EQPeriodRule>() {
        @Override
        public EQPeriodRule createFromParcel(Parcel in) {
            return PeriodRule.CREATOR.createFromParcel(in);
        }

        @Override
        public PeriodRule[] newArray(int size) {
            return new PeriodRule[size];
        }
    };
}
