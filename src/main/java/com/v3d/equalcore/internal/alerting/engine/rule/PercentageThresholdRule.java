/*
 * Holds a Double percentage limit plus the last used value and turns the used value into a ratio
 * of that limit. calculateRatio stores its argument before dividing, so getUsedValue reflects the
 * most recent call. The Parcel writer and the private constructor share a fixed field order and a
 * -1 marker for a null limit.
 */
package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQPercentageThresholdRule;

/**
 * Rule that has a {@link Double} object as value and a used value as well
 */
public class PercentageThresholdRule extends UsedValueRule<Double> implements EQPercentageThresholdRule {

    /**
     * Compute
     * @param usedValue used value
     * @return ratio (1.0 means 100%)
     */
    public double calculateRatio(Double usedValue){
        this.usedValue = usedValue;
        // A null, zero or negative limit yields 0 instead of dividing. Example: a used value of 30
        // against a limit of 120 gives 0.25.
        if(value != null && value > 0){
            return this.usedValue / value;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is value, then usedValue, and the reader at 308 must follow the same order. A
        // null limit is written as -1.
        dest.writeDouble(value == null ? -1L : value);
        dest.writeDouble(usedValue);
    }

    public PercentageThresholdRule() {
        super();
        // This starts at 0 so that writeToParcel has a used value to write before calculateRatio
        // is first called.
        usedValue = 0D;
    }

    private PercentageThresholdRule(Parcel in) {
        double tmp_value = in.readDouble();
        // Reading -1 restores a null limit.
        value = (tmp_value == -1L) ? null : tmp_value;
        usedValue = in.readDouble();
    }

    public static final Parcelable.Creator<PercentageThresholdRule> CREATOR
            = new Parcelable.Creator<PercentageThresholdRule>() {
        public PercentageThresholdRule createFromParcel(Parcel in) {
            return new PercentageThresholdRule(in);
        }

        public PercentageThresholdRule[] newArray(int size) {
            return new PercentageThresholdRule[size];
        }
    };
}
