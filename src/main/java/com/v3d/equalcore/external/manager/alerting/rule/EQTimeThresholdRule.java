package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;

/**
 * This object defines a time threshold to apply on an alert
 */
public interface EQTimeThresholdRule extends EQAlertRule<Long> {

    /**
     * Unparceling relies on TimeThresholdRule, so the unit and value come back in whatever layout
     * that class writes.
     */
    Parcelable.Creator<EQTimeThresholdRule> CREATOR = new Parcelable.Creator<EQTimeThresholdRule>() {
        @Override
        public EQTimeThresholdRule createFromParcel(Parcel in) {
            return TimeThresholdRule.CREATOR.createFromParcel(in);
        }

        @Override
        public TimeThresholdRule[] newArray(int size) {
            // The backing array is TimeThresholdRule[], so storing a different implementation
            // throws ArrayStoreException.
            return new TimeThresholdRule[size];
        }
    };

    /**
     * Set the unit of the time threshold value
     *
     * @param unit unit of the threshold
     */
    void setUnit(int unit);

    /**
     * Indicate the unit of the time threshold value
     *
     * @return the unit of threshold
     */
    int getUnit();

}
