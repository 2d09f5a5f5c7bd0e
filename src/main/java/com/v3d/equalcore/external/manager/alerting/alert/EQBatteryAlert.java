/*
 * Battery alert interface whose CREATOR hands unmarshalling to BatteryAlert.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;

/**
 * An alert on the battery level.
 */
public interface EQBatteryAlert extends EQAlert {

    Parcelable.Creator<EQBatteryAlert> CREATOR = new Parcelable.Creator<EQBatteryAlert>() {
        @Override
        public EQBatteryAlert createFromParcel(Parcel in) {
            // Delegation keeps the parcel format defined in one place, BatteryAlert.
            return BatteryAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public BatteryAlert[] newArray(int size) {
            // Returns a BatteryAlert[], accepted as EQBatteryAlert[] through array covariance;
            // other implementations cannot be stored in it.
            return new BatteryAlert[size];
        }
    };
}
