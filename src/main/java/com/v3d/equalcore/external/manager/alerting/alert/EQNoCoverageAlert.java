/*
 * Declares the public no-coverage alert contract and its Parcelable creator. The creator hands
 * unparcelling to the internal NoCoverageAlert creator, so callers receive that implementation
 * typed as this interface.
 */
package com.v3d.equalcore.external.manager.alerting.alert;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.EQResultManager;
import com.v3d.equalcore.internal.alerting.engine.alert.NoCoverageAlert;

public interface EQNoCoverageAlert extends EQAlert {

    boolean isEventEnable(@Nullable EQResultManager resultManager);

    Parcelable.Creator<EQNoCoverageAlert> CREATOR = new Parcelable.Creator<EQNoCoverageAlert>() {
        @Override
        public EQNoCoverageAlert createFromParcel(Parcel in) {
            return NoCoverageAlert.CREATOR.createFromParcel(in);
        }

        @Override
        public NoCoverageAlert[] newArray(int size) {
            // Arrays are built as NoCoverageAlert so they can hold what createFromParcel returns.
            return new NoCoverageAlert[size];
        }
    };
}
