package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQVolumeThresholdRule;

/**
 * Rule that has a {@link Long} object as value and a used value as well and a unit (integer) for value and used value
 */
public class VolumeThresholdRule extends UsedValueRule<Long> implements EQVolumeThresholdRule {

    /**
     * Define the used unit for value and used value
     */
    private int unit;

    /**
     * Constructor
     */
    public VolumeThresholdRule() {
        super();
        // Starts at 0 so writeToParcel can unbox usedValue even before calculateRatio has run.
        usedValue = 0L;
    }

    /**
     * Calculate the ratio
     * @param usedValue value
     * @return double
     */
    public double calculateRatio(Long usedValue) {
        // The used value is stored even when the returned ratio is 0.
        this.usedValue = usedValue;
        if (value != null && value > 0) {
            // The limit is cast to double to avoid long division. For example, 512 used of 2048
            // gives 0.25. A null or non-positive limit returns 0.
            return this.usedValue / (double) value;
        }
        else {
            return 0;
        }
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
        // The write order is unit, value, usedValue, and it must match the parcel constructor
        // below.
        dest.writeInt(unit);
        dest.writeLong(value == null ? -1L : value);
        dest.writeLong(usedValue);
    }

    protected VolumeThresholdRule(Parcel in) {
        unit = in.readInt();
        long tmp_value = in.readLong();
        // -1 marks a null limit, so a real limit of -1 also reads back as null.
        value = (tmp_value == -1L) ? null : tmp_value;
        usedValue = in.readLong();
    }

    public static final Parcelable.Creator<VolumeThresholdRule> CREATOR
            = new Parcelable.Creator<VolumeThresholdRule>() {
        public VolumeThresholdRule createFromParcel(Parcel in) {
            return new VolumeThresholdRule(in);
        }

        public VolumeThresholdRule[] newArray(int size) {
            return new VolumeThresholdRule[size];
        }
    };
}
