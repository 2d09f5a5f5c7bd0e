package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Has no builder; instances come only from the constructor, and every field is final.
 */
public class RawGatewayDevice {

    /**
     * Available link type on Gateway.
     */
    public static enum LinkType {
        /**
         * Unknown type on gateway.
         */
        UNKNOWN,
        /**
         * Connected by cable on gateway.
         */
        ETHERNET,
        /**
         * Connected by wifi on Gateway.
         */
        WIFI,
        /**
         * Connected with plc on gateway.
         */
        PLC
    }

    /**
     * Hostname name of the device.
     */
    @NonNull
    public final String mHostname;
    /**
     * type of link between gateway and device.
     */
    @NonNull
    public final LinkType mLinkType;
    /**
     * IP Address of the device.
     */
    @NonNull
    public final String mIpAddress;
    /**
     * MAC Address of the device.
     */
    @NonNull
    public final String mMacAddress;
    /**
     * Wireless information.
     * It can be null, if the device is not in WIFI and {@link #mLinkType} != {@link LinkType#WIFI}
     */
    @Nullable
    public final RawWirelessInformation mWirelessInformation;

    public RawGatewayDevice(@NonNull String pHostname, @NonNull LinkType pLinkType, @NonNull String pIpAddress, @NonNull String pMacAddress, @Nullable RawWirelessInformation pWirelessInformation) {
        mHostname = pHostname;
        mLinkType = pLinkType;
        mIpAddress = pIpAddress;
        mMacAddress = pMacAddress;
        // Nothing ties pWirelessInformation to pLinkType; any link type may be given wireless data
        // or null.
        mWirelessInformation = pWirelessInformation;
    }

    @NonNull
    public String getHostname() {
        return mHostname;
    }

    @NonNull
    public String getIpAddress() {
        return mIpAddress;
    }

    @NonNull
    public LinkType getLinkType() {
        return mLinkType;
    }

    @NonNull
    public String getMacAddress() {
        return mMacAddress;
    }

    @Nullable
    public RawWirelessInformation getWirelessInformation() {
        return mWirelessInformation;
    }

    @NonNull
    @Override
    public String toString() {
        return "RawGatewayDevice{" +
                "mHostname='" + mHostname + '\'' +
                ", mLinkType=" + mLinkType +
                ", mIpAddress='" + mIpAddress + '\'' +
                ", mMacAddress='" + mMacAddress + '\'' +
                ", mWirelessInformation=" + mWirelessInformation +
                '}';
    }
}
