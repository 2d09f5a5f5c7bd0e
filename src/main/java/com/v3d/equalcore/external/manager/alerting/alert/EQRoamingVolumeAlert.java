/*
 * Roaming volume alert typed by interface; its CREATOR forwards unmarshalling to
 * RoamingVolumeAlert.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;

/**
 * An alert on the data volume in roaming.
 */
public interface EQRoamingVolumeAlert extends EQAlert {

    Parcelable.Creator<EQRoamingVolumeAlert> CREATOR = new Parcelable.Creator<EQRoamingVolumeAlert>() {
        @Override
        public EQRoamingVolumeAlert createFromParcel(Parcel in) {
            // Forwarding keeps one parcel reader, the one in RoamingVolumeAlert, for both types.
            return RoamingVolumeAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public RoamingVolumeAlert[] newArray(int size) {
            // The runtime array type is RoamingVolumeAlert[], so elements of any other
            // implementation are rejected with ArrayStoreException.
            return new RoamingVolumeAlert[size];
        }
    };
}
