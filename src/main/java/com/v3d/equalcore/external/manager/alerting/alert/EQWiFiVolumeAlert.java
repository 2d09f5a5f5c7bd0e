/*
 * Wi-Fi volume alert interface; its CREATOR forwards unmarshalling to WiFiVolumeAlert.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;

/**
 * An alert on the Wi-Fi data volume.
 */
public interface EQWiFiVolumeAlert extends EQAlert {

    Parcelable.Creator<EQWiFiVolumeAlert> CREATOR = new Parcelable.Creator<EQWiFiVolumeAlert>() {
        @Override
        public EQWiFiVolumeAlert createFromParcel(Parcel in) {
            // WiFiVolumeAlert's creator does all the reading; nothing is parsed here.
            return WiFiVolumeAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public WiFiVolumeAlert[] newArray(int size) {
            // Returns a WiFiVolumeAlert[], so storing other implementations of the interface
            // throws ArrayStoreException.
            return new WiFiVolumeAlert[size];
        }
    };
}
