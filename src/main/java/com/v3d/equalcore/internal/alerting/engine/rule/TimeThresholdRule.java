package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQTimeThresholdRule;

/**
 * Rule that has a {@link Long} object as value and a used value as well and a unit (integer) for value and used value
 */
public class TimeThresholdRule extends UsedValueRule<Long> implements EQTimeThresholdRule {
    /**
     * Define the used unit for value and used value
     */
    private int unit;

    public double calculateRatio(Long usedValue){
        this.usedValue = usedValue;
        if(value != null && value > 0){
            // Both operands are cast to double so the division is not truncated. For example, 30
            // used of 120 gives 0.25, not 0.
            return (double)this.usedValue / (double)value;
        }
        return 0;
    }

    @Override
    public int getUnit() {
        return unit;
    }

    @Override
    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is unit, value, usedValue, and it must match the parcel constructor.
        dest.writeInt(unit);
        dest.writeLong(value == null ? -1L : value);
        // usedValue is unboxed here. The constructors start it at 0 so it is non-null before
        // calculateRatio runs.
        dest.writeLong(usedValue);
    }

    public TimeThresholdRule() {
        super();
        usedValue = 0L;
    }

    private TimeThresholdRule(Parcel in) {
        unit = in.readInt();
        long tmp_value = in.readLong();
        // -1 marks a null limit, so a real limit of -1 also reads back as null.
        value = (tmp_value == -1L) ? null : tmp_value;
        usedValue = in.readLong();
    }

    public static final Parcelable.Creator<TimeThresholdRule> CREATOR
            = new Parcelable.Creator<TimeThresholdRule>() {
        public TimeThresholdRule createFromParcel(Parcel in) {
            return new TimeThresholdRule(in);
        }

        public TimeThresholdRule[] newArray(int size) {
            return new TimeThresholdRule[size];
        }
    };
}
