/*
 * Exposes the alert as an interface, while its CREATOR unmarshals through the concrete class, so
 * Parcel readers need only the interface.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;

/**
 * An alert on the data volume of an application.
 */
public interface EQApplicationVolumeAlert extends EQAlert {

    Parcelable.Creator<EQApplicationVolumeAlert> CREATOR = new Parcelable.Creator<EQApplicationVolumeAlert>() {
        @Override
        public EQApplicationVolumeAlert createFromParcel(Parcel in) {
            // Delegates reading to ApplicationVolumeAlert, so this creator holds no parsing of its
            // own.
            return ApplicationVolumeAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public ApplicationVolumeAlert[] newArray(int size) {
            // The array's runtime type is ApplicationVolumeAlert[], so storing another
            // implementation of the interface throws ArrayStoreException.
            return new ApplicationVolumeAlert[size];
        }
    };
}
