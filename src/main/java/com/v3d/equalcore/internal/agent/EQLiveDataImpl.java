/*
 * Mutable snapshot of live device readings (battery, SIMs, radio, Wi-Fi, location, gateway,
 * network details) that can be sent across processes as a Parcelable. Setters fill it in, getters
 * expose the stored references, and writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel carries no field names.
 */
package com.v3d.equalcore.internal.agent;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.common.EQBattery;
import com.v3d.equalcore.external.manager.result.data.common.EQGateway;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQNetworkInformation;
import com.v3d.equalcore.external.manager.result.data.common.EQRadio;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.data.common.EQWiFi;
import com.v3d.equalcore.external.manager.result.data.common.EQWifiAccessPoints;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

import java.util.ArrayList;
import java.util.List;

public class EQLiveDataImpl implements EQLiveData {

    @Nullable private EQBattery mBattery;
    /**
     * Kept as an enum but parcelled by ordinal, with -1 standing for null.
     */
    @Nullable private EQNetworkGeneration mNetworkTechnology;
    @Nullable private EQWifiAccessPoints mWifiAccessPoints;
    /**
     * Starts as an empty list so getSims returns a non-null value before setSims is called.
     */
    @NonNull private List<EQSim> mSimsList = new ArrayList<>();
    @Nullable private EQSim mSim;
    @Nullable private EQRadio mRadio;
    @Nullable private EQWiFi mWiFi;
    @Nullable private EQGateway mGateway;
    @Nullable
    private EQLocation mLocation;
    @Nullable private EQNetworkInformation mNetworkInformation;

    @Nullable
    @Override
    public EQBattery getBattery() {
        return mBattery;
    }

    @Nullable
    @Override
    public EQGateway getGateway() {
        return mGateway;
    }

    @Nullable
    @Override
    public EQLocation getLocation() {
        return mLocation;
    }

    @Nullable
    @Override
    public EQNetworkInformation getNetworkInformation() {
        return mNetworkInformation;
    }

    @Nullable
    @Override
    public EQNetworkGeneration getNetworkTechnology() {
        return mNetworkTechnology;
    }

    @Nullable
    @Override
    public EQRadio getRadio() {
        return mRadio;
    }

    @Nullable
    @Override
    public EQSim getSim() {
        return mSim;
    }

    @NonNull
    @Override
    public List<EQSim> getSims() {
        // Returns the stored list itself, so changes the caller makes are seen by this object.
        return mSimsList;
    }

    @Nullable
    @Override
    public EQWiFi getWiFi() {
        return mWiFi;
    }

    @Nullable
    @Override
    public EQWifiAccessPoints getWifiAccessPoints() {
        return mWifiAccessPoints;
    }

    public void setBattery(@Nullable EQBattery battery) {
        this.mBattery = battery;
    }

    public void setGateway(@Nullable EQGateway gateway) {
        this.mGateway = gateway;
    }

    public void setLocation(@Nullable EQLocation location) {
        this.mLocation = location;
    }

    public void setNetworkInformation(@Nullable EQNetworkInformation networkInformation) {
        this.mNetworkInformation = networkInformation;
    }

    public void setRadio(@Nullable EQRadio radio) {
        this.mRadio = radio;
    }

    public void setSim(@Nullable EQSim sim) {
        this.mSim = sim;
    }

    public void setSims(@NonNull List<EQSim> simsList) {
        // Keeps the caller's list reference rather than a copy.
        this.mSimsList = simsList;
    }

    public void setWiFi(@Nullable EQWiFi WiFi) {
        this.mWiFi = WiFi;
    }

    public void setWifiAccessPoints(@Nullable EQWifiAccessPoints wifiAccessPoints) {
        this.mWifiAccessPoints = wifiAccessPoints;
    }

    /**
     * Package-private; every nullable field starts null and the SIM list starts empty.
     */
    EQLiveDataImpl() {
        // Empty default constructor
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the format: battery, SIM, radio, Wi-Fi, location, technology
        // ordinal, access points, SIM list, gateway, network information; the Parcel constructor
        // must match it exactly.
        dest.writeParcelable(this.mBattery, flags);
        dest.writeParcelable(this.mSim, flags);
        dest.writeParcelable(this.mRadio, flags);
        dest.writeParcelable(this.mWiFi, flags);
        dest.writeParcelable(this.mLocation, flags);
        // Null becomes -1, otherwise the ordinal, e.g. the enum's third constant is written as 2.
        dest.writeInt(this.mNetworkTechnology == null ? -1 : this.mNetworkTechnology.ordinal());
        dest.writeParcelable(this.mWifiAccessPoints, flags);
        // Written as a typed list without class names, so the reader must supply the SIM creator.
        dest.writeTypedList(this.mSimsList);
        dest.writeParcelable(this.mGateway, flags);
        dest.writeParcelable(this.mNetworkInformation, flags);
    }

    public EQLiveDataImpl(Parcel in) {
        // Each nested object is read with its interface's class loader so the concrete parcelable
        // class named in the parcel can be resolved.
        this.mBattery = in.readParcelable(EQBattery.class.getClassLoader());
        this.mSim = in.readParcelable(EQSim.class.getClassLoader());
        this.mRadio = in.readParcelable(EQRadio.class.getClassLoader());
        this.mWiFi = in.readParcelable(EQWiFi.class.getClassLoader());
        this.mLocation = in.readParcelable(EQLocation.class.getClassLoader());
        int tmpMNetworkTechnology = in.readInt();
        // Reverses the ordinal encoding: -1 gives null and any other value indexes values(), so
        // writer and reader must share the same constant order.
        this.mNetworkTechnology = tmpMNetworkTechnology == -1 ? null : EQNetworkGeneration.values()[tmpMNetworkTechnology];
        this.mWifiAccessPoints = in.readParcelable(EQWifiAccessPoints.class.getClassLoader());
        // Builds a fresh list with the SIM creator, replacing the empty default.
        this.mSimsList = in.createTypedArrayList(EQSim.CREATOR);
        this.mGateway = in.readParcelable(EQGateway.class.getClassLoader());
        this.mNetworkInformation = in.readParcelable(EQNetworkInformation.class.getClassLoader());
    }

}
