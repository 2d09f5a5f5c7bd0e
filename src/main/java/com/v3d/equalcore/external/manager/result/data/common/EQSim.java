/*
 * A parcelable SIM with a boxed subscription id and a status. Its CREATOR hands every parcel to
 * the EQSimKpiPart creator, so reading a SIM back always yields that class.
 */
package com.v3d.equalcore.external.manager.result.data.common;

import android.os.Parcel;
import android.os.Parcelable;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;

public interface EQSim extends Parcelable {
    Integer getSubscriptionId();

    EQSimStatus getStatus();

    /** Reads back the sims written by writeToParcel (all are EQSimKpiPart) */
    Parcelable.Creator<EQSim> CREATOR = new Parcelable.Creator<EQSim>() {
        @Override
        public EQSim createFromParcel(Parcel in) {
            return EQSimKpiPart.CREATOR.createFromParcel(in);
        }

        @Override
        public EQSim[] newArray(int size) {
            // Only allocates the array; its elements stay null until they are filled.
            return new EQSim[size];
        }
    };
}
