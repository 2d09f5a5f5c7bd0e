package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Class permits to retrieve information about the Gateway.
 */
public class RawGatewayInformation {

    /**
     * Line type of the Gateway.
     */
    public static enum RawLineType {
        /**
         * Unknown line type
         */
        UNKNOWN,
        /**
         * Fiber line type
         */
        FTTH,
        /**
         * Generic DSL line type.
         */
        XDSL,
        /**
         * FTTLA line type.
         */
        FTTLA,
        /**
         * adsl line type.
         */
        ADSL,
        /**
         * adsl2 line type.
         */
        ADSL2,
        /**
         * adsl2plus line type.
         */
        ADSL2PLUS,
        /**
         * vdsl line type.
         */
        VDSL,
        /**
         * vdsl2 line type.
         */
        VDSL2
    }

    /**
     * Serial number of the gateway.
     */
    @Nullable
    public final String mSerialNumber;

    /**
     * Gateway model.
     */
    @Nullable
    public final String mModel;

    /**
     * Gateway firmware version.
     */
    @Nullable
    public final String mFirmwareVersion;

    /**
     * Uptime on the gateway.
     */
    @Nullable
    public final Integer mUptime;

    /**
     * Number of reboot on Gateway.
     */
    @Nullable
    public final Integer mRebootNumber;

    /**
     * Line type of the Gateway.
     */
    @Nullable
    public final RawLineType mLineType;

    /**
     * IP Address of the DNS server, primary one.
     */
    @Nullable
    public final String mPrimaryDnsServer;

    /**
     * IP Address of the DNS server, secondary one.
     */
    @Nullable
    public final String mSecondaryDnsServer;
    /**
     * Public IP Address on Gateway
     */
    @Nullable
    public final String mIpAddress;

    /**
     * Nine parameters: Strings in positions one to three and seven to nine, Integers in four and
     * five. Neighbours of the same type can be swapped without a compile error, so keep
     * Builder.build in step with this order.
     */
    public RawGatewayInformation(@Nullable String pSerialNumber, @Nullable String pModel, @Nullable String pFirmwareVersion, @Nullable Integer pUptime, @Nullable Integer pRebootNumber, @Nullable RawLineType pLineType, @Nullable String pPrimaryDnsServer, @Nullable String pSecondaryDnsServer, @Nullable String pIpAddress) {
        mSerialNumber = pSerialNumber;
        mModel = pModel;
        mFirmwareVersion = pFirmwareVersion;
        mUptime = pUptime;
        mRebootNumber = pRebootNumber;
        mLineType = pLineType;
        mPrimaryDnsServer = pPrimaryDnsServer;
        mSecondaryDnsServer = pSecondaryDnsServer;
        mIpAddress = pIpAddress;
    }

    /**
     * @return firmware version of Gateway.
     */
    @Nullable
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * @return Gateway public IP Address if it exists.
     */
    @Nullable
    public String getIpAddress() {
        return mIpAddress;
    }

    /**
     * @return line type of the Gateway.
     */
    @Nullable
    public RawLineType getLineType() {
        // A null result means no line type was set, which is distinct from RawLineType.UNKNOWN.
        return mLineType;
    }

    /**
     * @return Gateway model.
     */
    @Nullable
    public String getModel() {
        return mModel;
    }

    /**
     * @return primary DNS server.
     */
    @Nullable
    public String getPrimaryDnsServer() {
        return mPrimaryDnsServer;
    }

    /**
     * @return number of reboot on gateway.
     */
    @Nullable
    public Integer getRebootNumber() {
        // Null means the count is not known; it is not the same as 0.
        return mRebootNumber;
    }

    /**
     * @return Secondary DNS Server.
     */
    @Nullable
    public String getSecondaryDnsServer() {
        return mSecondaryDnsServer;
    }

    /**
     * @return Gateway serial number.
     */
    @Nullable
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * @return uptime of Gateway.
     */
    @Nullable
    public Integer getUptime() {
        // Null means the uptime is not known; it is not the same as 0.
        return mUptime;
    }

    /**
     * String fields are wrapped in quotes, so a missing one prints as 'null' while a null Integer
     * or line type prints as null.
     */
    @NonNull
    @Override
    public String toString() {
        return "RawGatewayInformation{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mFirmwareVersion='" + mFirmwareVersion + '\'' +
                ", mUptime=" + mUptime +
                ", mRebootNumber=" + mRebootNumber +
                ", mLineType=" + mLineType +
                ", mPrimaryDnsServer='" + mPrimaryDnsServer + '\'' +
                ", mSecondaryDnsServer='" + mSecondaryDnsServer + '\'' +
                ", mIpAddress='" + mIpAddress + '\'' +
                '}';
    }

    /**
     * Builder for {@link com.v3d.android.library.gateway.model.raw.RawGatewayInformation}.
     * All attributes are optionals.
     */
    public static final class Builder {

        /**
         * The public fields may be set directly, bypassing the setters; build reads whatever they
         * hold when it is called.
         */
        @Nullable
        public String mSerialNumber;
        @Nullable
        public String mModel;
        @Nullable
        public String mFirmwareVersion;
        @Nullable
        public Integer mUptime;
        @Nullable
        public Integer mRebootNumber;
        @Nullable
        public RawLineType mLineType;
        @Nullable
        public String mPrimaryDnsServer;
        @Nullable
        public String mSecondaryDnsServer;
        @Nullable
        public String mIpAddress;

        /**
         * Never returns null, even when nothing was set. An all-null instance still counts as
         * present information for RawGateway.Builder, whose build then succeeds.
         */
        @NonNull
        public RawGatewayInformation build() {
            return new RawGatewayInformation(mSerialNumber, mModel, mFirmwareVersion, mUptime, mRebootNumber, mLineType, mPrimaryDnsServer, mSecondaryDnsServer, mIpAddress);
        }

        public Builder setFirmwareVersion(@Nullable String pFirmwareVersion) {
            mFirmwareVersion = pFirmwareVersion;
            return this;
        }

        public Builder setIpAddress(@Nullable String pIpAddress) {
            mIpAddress = pIpAddress;
            return this;
        }

        public Builder setModel(@Nullable String pModel) {
            mModel = pModel;
            return this;
        }

        /**
         * The setter name differs from the field it fills, which is mRebootNumber.
         */
        public Builder setNumberReboots(@Nullable Integer pRebootNumber) {
            mRebootNumber = pRebootNumber;
            return this;
        }

        public Builder setPrimaryDnsServer(@Nullable String pPrimaryDnsServer) {
            mPrimaryDnsServer = pPrimaryDnsServer;
            return this;
        }

        /**
         * The setter name differs from the field it fills, which is mLineType.
         */
        public Builder setRawLineType(@Nullable RawLineType pLineType) {
            mLineType = pLineType;
            return this;
        }

        public Builder setSecondaryDnsServer(@Nullable String pSecondaryDnsServer) {
            mSecondaryDnsServer = pSecondaryDnsServer;
            return this;
        }

        public Builder setSerialNumber(@Nullable String pSerialNumber) {
            mSerialNumber = pSerialNumber;
            return this;
        }

        public Builder setUptime(@Nullable Integer pUptime) {
            mUptime = pUptime;
            return this;
        }
    }

}
