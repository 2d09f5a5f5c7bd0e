/*
 * Holds an EQAlertPeriod as its rule value and parcels it as the enum ordinal, with -1 marking
 * null.
 */
package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.EQAlertPeriod;
import com.v3d.equalcore.external.manager.alerting.rule.EQPeriodRule;

/**
 * Rule that has an {@link EQAlertPeriod} object as value
 */
public class PeriodRule extends BaseRule<EQAlertPeriod> implements EQPeriodRule {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so the writer and the reader depend on EQAlertPeriod
        // keeping the same constant order.
        dest.writeInt(value == null ? -1 : value.ordinal());
    }

    public PeriodRule() {
        super();
    }

    protected PeriodRule(Parcel in) {
        int tmp_value = in.readInt();
        // Example: a stored 2 maps to the third constant of EQAlertPeriod.values(), and a stored
        // -1 maps to null.
        this.value = tmp_value == -1 ? null : EQAlertPeriod.values()[tmp_value];
    }

    public static final Parcelable.Creator<PeriodRule> CREATOR
            = new Parcelable.Creator<PeriodRule>() {
        public PeriodRule createFromParcel(Parcel in) {
            return new PeriodRule(in);
        }

        public PeriodRule[] newArray(int size) {
            return new PeriodRule[size];
        }
    };
}
