/*
 * Immutable device description written as a Parcelable; its only field is the number of SIM slots.
 */
package com.v3d.equalcore.external.manager.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device the SDK runs on, handed across the binder.
 */
public class EQDevice implements Parcelable {

    private final int simSlotCount;

    public EQDevice(int simSlotCount) {
        this.simSlotCount = simSlotCount;
    }

    protected EQDevice(Parcel in) {
        // Reads the single int that writeToParcel writes; if fields are added, both sides must
        // keep the same order.
        simSlotCount = in.readInt();
    }

    public int getSimSlotCount() {
        return simSlotCount;
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(simSlotCount);
    }

    /**
     * Rebuilds an EQDevice from a Parcel through the protected constructor.
     */
    public static final Creator<EQDevice> CREATOR = new Creator<EQDevice>() {
        @Override
        public EQDevice createFromParcel(Parcel in) {
            return new EQDevice(in);
        }

        @Override
        public EQDevice[] newArray(int size) {
            return new EQDevice[size];
        }
    };
}
