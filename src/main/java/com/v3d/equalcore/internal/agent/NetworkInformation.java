/*
 * Holds the private and public IP addresses, an integer protocol code for each, and the internet
 * service provider name, and carries them across processes as a Parcelable. Package-private
 * setters fill it in; the protocol setters accept only the codes -1, 0, 1 and 2 and leave the
 * stored code untouched for anything else, including null.
 */
package com.v3d.equalcore.internal.agent;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.common.EQNetworkInformation;

public class NetworkInformation implements EQNetworkInformation {

    @Nullable
    private String mPrivateIpAddress;
    /**
     * Defaults to 0 until a setter stores an accepted code.
     */
    private int mProtocolPrivateIpAddress;
    @Nullable
    private String mPublicIpAddress;
    private int mProtocolPublicIpAddress;
    @Nullable
    private String mInternetServiceProvider;

    @Override
    @Nullable
    public String getInternetServiceProvider() {
        return mInternetServiceProvider;
    }

    @Nullable
    @Override
    public String getPrivateIpAddress() {
        return mPrivateIpAddress;
    }

    @Override
    public int getProtocolPrivateIpAddress() {
        return mProtocolPrivateIpAddress;
    }

    @Override
    public int getProtocolPublicIpAddress() {
        return mProtocolPublicIpAddress;
    }

    @Override
    @Nullable
    public String getPublicIpAddress() {
        return mPublicIpAddress;
    }

    void setInternetServiceProvider(@Nullable String internetServiceProvider) {
        this.mInternetServiceProvider = internetServiceProvider;
    }

    void setPrivateIpAddress(@Nullable String privateIpAddress) {
        this.mPrivateIpAddress = privateIpAddress;
    }

    void setProtocolPrivateIpAddress(@Nullable Integer protocolPrivateIpAddress) {

        // Null means no update: the current code, 0 on a fresh object, is kept.
        if (protocolPrivateIpAddress == null) {
            return;
        }

        // Only -1 to 2 are stored; e.g. 1 is kept as 1, while 5 falls to the default branch and
        // the previous value survives.
        switch (protocolPrivateIpAddress) {

            case -1:
                this.mProtocolPrivateIpAddress = -1;
                break;
            case 0:
                this.mProtocolPrivateIpAddress = 0;
                break;
            case 1:
                this.mProtocolPrivateIpAddress = 1;
                break;
            case 2:
                this.mProtocolPrivateIpAddress = 2;
                break;

            default:
                break;
        }

    }

    void setProtocolPublicIpAddress(@Nullable Integer protocolPublicIpAddress) {

        // Same rules as the private-address setter: null or a code outside -1 to 2 leaves the
        // field as it was.
        if (protocolPublicIpAddress == null) {
            return;
        }

        switch (protocolPublicIpAddress) {

            case -1:
                this.mProtocolPublicIpAddress = -1;

                break;
            case 0:
                this.mProtocolPublicIpAddress = 0;

                break;
            case 1:
                this.mProtocolPublicIpAddress = 1;

                break;
            case 2:
                this.mProtocolPublicIpAddress = 2;
                break;

            default:
                break;
        }

    }

    void setPublicIpAddress(@Nullable String publicIpAddress) {
        this.mPublicIpAddress = publicIpAddress;
    }

    /**
     * Package-private, so instances come from this package or from the Parcel creator.
     */
    NetworkInformation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is private address, its code, public address, its code, provider; the Parcel
        // constructor reads in exactly this order.
        dest.writeString(this.mPrivateIpAddress);
        dest.writeInt(this.mProtocolPrivateIpAddress);
        dest.writeString(this.mPublicIpAddress);
        dest.writeInt(this.mProtocolPublicIpAddress);
        dest.writeString(this.mInternetServiceProvider);
    }

    /**
     * Private so parcelled copies are rebuilt only through CREATOR; codes read here bypass the
     * setters' range check.
     */
    private NetworkInformation(Parcel in) {
        this.mPrivateIpAddress = in.readString();
        this.mProtocolPrivateIpAddress = in.readInt();
        this.mPublicIpAddress = in.readString();
        this.mProtocolPublicIpAddress = in.readInt();
        this.mInternetServiceProvider = in.readString();
    }

    /**
     * Lets the framework rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<NetworkInformation> CREATOR = new Parcelable.Creator<NetworkInformation>() {
        @Override
        public NetworkInformation createFromParcel(Parcel source) {
            return new NetworkInformation(source);
        }

        @Override
        public NetworkInformation[] newArray(int size) {
            return new NetworkInformation[size];
        }
    };
}
