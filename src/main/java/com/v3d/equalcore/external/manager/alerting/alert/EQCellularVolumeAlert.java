/*
 * Cellular volume alert typed by interface; its CREATOR lets Parcel code rebuild it without naming
 * the concrete class.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;

/**
 * An alert on the cellular data volume.
 */
public interface EQCellularVolumeAlert extends EQAlert {

    Parcelable.Creator<EQCellularVolumeAlert> CREATOR = new Parcelable.Creator<EQCellularVolumeAlert>() {
        @Override
        public EQCellularVolumeAlert createFromParcel(Parcel in) {
            // Reading is done entirely by CellularVolumeAlert's own creator.
            return CellularVolumeAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public CellularVolumeAlert[] newArray(int size) {
            // Array of the concrete type; putting any other EQCellularVolumeAlert into it throws
            // ArrayStoreException.
            return new CellularVolumeAlert[size];
        }
    };
}
