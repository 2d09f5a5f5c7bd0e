/*
 * Holds an Integer SIM value and parcels it as a single int.
 */
package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQSimRule;

/**
 * Rule that has an {@link Integer} object as value
 */
public class SimRule extends BaseRule<Integer> implements EQSimRule {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null value is written as 0, so after a round trip through a Parcel it reads back as 0,
        // not null.
        dest.writeInt(value != null ? value : 0);
    }

    public SimRule() {
        super();
    }

    protected SimRule(Parcel in) {
        // The value is never null after reading.
        value = in.readInt();
    }

    public static final Parcelable.Creator<SimRule> CREATOR
            = new Parcelable.Creator<SimRule>() {
        public SimRule createFromParcel(Parcel in) {
            return new SimRule(in);
        }

        public SimRule[] newArray(int size) {
            return new SimRule[size];
        }
    };
}
