/*
 * Outgoing call duration alert exposed as an interface, with a CREATOR forwarding to
 * OutgoingCallDurationAlert so a Parcel yields the concrete object.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.alert.OutgoingCallDurationAlert;

/**
 * An alert on the duration of outgoing calls.
 */
public interface EQOutgoingCallDurationAlert extends EQAlert {

    Parcelable.Creator<EQOutgoingCallDurationAlert> CREATOR = new Parcelable.Creator<EQOutgoingCallDurationAlert>() {
        @Override
        public EQOutgoingCallDurationAlert createFromParcel(Parcel in) {
            // The concrete class decides the parcel layout; this line only forwards.
            return OutgoingCallDurationAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public OutgoingCallDurationAlert[] newArray(int size) {
            // Covariant return: the array holds only OutgoingCallDurationAlert, so storing another
            // implementation of the interface throws ArrayStoreException.
            return new OutgoingCallDurationAlert[size];
        }
    };
}
