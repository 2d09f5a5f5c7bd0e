package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;

/**
 * This object defines a volume threshold to apply on an alert
 */
public interface EQVolumeThresholdRule extends EQAlertRule<Long> {


    /**
     * Unparceling goes through VolumeThresholdRule, so the parcel layout, including the unit, is
     * defined by that class.
     */
    Parcelable.Creator<EQVolumeThresholdRule> CREATOR = new Parcelable.Creator<EQVolumeThresholdRule>() {
        @Override
        public EQVolumeThresholdRule createFromParcel(Parcel in) {
            return VolumeThresholdRule.CREATOR.createFromParcel(in);
        }

        @Override
        public VolumeThresholdRule[] newArray(int size) {
            // The array's runtime type is VolumeThresholdRule[], so a different implementation
            // cannot be stored in it.
            return new VolumeThresholdRule[size];
        }
    };

    /**
     * Set the unit of the volume threshold value
     *
     * @param unit unit of the threshold
     */
    void setUnit(int unit);

    /**
     * Indicate the unit of the volume threshold value
     *
     * @return unit of the volume threshold
     */
    int getUnit();


}
