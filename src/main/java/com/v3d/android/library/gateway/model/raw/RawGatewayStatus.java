package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RawGatewayStatus {

    /**
     * Percent of CPU load on the gateway.
     * Can be "null" !
     */
    @Nullable
    public final Double mCpuLoad;

    /**
     * Percent of Memory load on the gateway
     * Can be "null" !
     */
    @Nullable
    public final Double mMemoryLoad;

    /**
     * Whether the internet interface is up.
     */
    @Nullable
    public final Boolean mInternetStateUp;

    /**
     * Whether the phone interface is up.
     */
    @Nullable
    public final Boolean mPhoneStateUp;

    /**
     * Whether the TV interface is up.
     */
    @Nullable
    public final Boolean mTVStateUp;

    /**
     * CRC on a line
     */
    @Nullable
    public final Long mLocalCRC;

    /**
     * CRC on remote modem
     */
    @Nullable
    public final Long mRemoteCRC;

    /**
     * HEC on a line
     */
    @Nullable
    public final Long mLocalHEC;

    /**
     * HEC on remote line.
     */
    @Nullable
    public final Long mRemoteHEC;

    /**
     * Reception data status of the line.
     * Can be "null" !
     */
    @Nullable
    public final RawGatewayDataStatus mRxGatewayDataStatus;

    /**
     * Emission data status of the line.
     * Can be "null" !
     */
    @Nullable
    public final RawGatewayDataStatus mTxGatewayDataStatus;

    /**
     * Argument order differs from the field declaration order: the four Long counters come before
     * the three Booleans. The two Doubles, the four adjacent Longs and the three Booleans can each
     * be swapped among themselves without a compile error, so keep build in step with this order.
     */
    public RawGatewayStatus(@Nullable Double pCpuLoad, @Nullable Double pMemoryLoad, @Nullable Long pLocalCRC, @Nullable Long pRemoteCRC, @Nullable Long pLocalHEC, @Nullable Long pRemoteHEC, @Nullable Boolean pInternetStateUp, @Nullable Boolean pPhoneStateUp, @Nullable Boolean pTVStateUp, @Nullable RawGatewayDataStatus pRxGatewayDataStatus, @Nullable RawGatewayDataStatus pTxGatewayDataStatus) {
        mCpuLoad = pCpuLoad;
        mMemoryLoad = pMemoryLoad;
        mLocalCRC = pLocalCRC;
        mRemoteCRC = pRemoteCRC;
        mLocalHEC = pLocalHEC;
        mRemoteHEC = pRemoteHEC;
        mInternetStateUp = pInternetStateUp;
        mPhoneStateUp = pPhoneStateUp;
        mTVStateUp = pTVStateUp;
        mRxGatewayDataStatus = pRxGatewayDataStatus;
        mTxGatewayDataStatus = pTxGatewayDataStatus;
    }

    /**
     * @return Percent of CPU load on the gateway.
     */
    @Nullable
    public Double getCpuLoad() {
        // No range check is made here or in the builder, so a value outside 0 to 100 passes
        // through as given.
        return mCpuLoad;
    }

    /**
     * @return status of the internet interface.
     */
    @Nullable
    public Boolean getInternetStateUp() {
        // Null means the state is not known and is distinct from false. Unboxing a null straight
        // into a boolean throws NullPointerException.
        return mInternetStateUp;
    }

    /**
     * @return CRC on local line.
     */
    @Nullable
    public Long getLocalCRC() {
        return mLocalCRC;
    }

    /**
     * @return HEC on local line.
     */
    @Nullable
    public Long getLocalHEC() {
        return mLocalHEC;
    }

    /**
     * @return Percent of memory load on Gateway.
     */
    @Nullable
    public Double getMemoryLoad() {
        return mMemoryLoad;
    }

    /**
     * @return Phone state on Gateway.
     */
    @Nullable
    public Boolean getPhoneStateUp() {
        // Same three states as getInternetStateUp: null means not known, not false.
        return mPhoneStateUp;
    }

    /**
     * @return CRC on remote line.
     */
    @Nullable
    public Long getRemoteCRC() {
        return mRemoteCRC;
    }

    /**
     * @return HEC on remote line.
     */
    @Nullable
    public Long getRemoteHEC() {
        return mRemoteHEC;
    }

    /**
     * @return status of reception with the Gateway.
     */
    @Nullable
    public RawGatewayDataStatus getRxGatewayDataStatus() {
        // Null means no reception data. Rx and Tx are set independently, so either may be present
        // without the other.
        return mRxGatewayDataStatus;
    }

    /**
     * @return Tv status on Gateway.
     */
    @Nullable
    public Boolean getTVStateUp() {
        // Same three states as getInternetStateUp: null means not known, not false.
        return mTVStateUp;
    }

    /**
     * @return status of emission with the gateway.
     */
    @Nullable
    public RawGatewayDataStatus getTxGatewayDataStatus() {
        return mTxGatewayDataStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "RawGatewayStatus{" +
                "mCpuLoad=" + mCpuLoad +
                ", mMemoryLoad=" + mMemoryLoad +
                ", mLocalCRC=" + mLocalCRC +
                ", mRemoteCRC=" + mRemoteCRC +
                ", mLocalHEC=" + mLocalHEC +
                ", mRemoteHEC=" + mRemoteHEC +
                ", mRxGatewayDataStatus=" + mRxGatewayDataStatus +
                ", mTxGatewayDataStatus=" + mTxGatewayDataStatus +
                '}';
    }

    /**
     * Builder to create a {@link com.v3d.android.library.gateway.model.raw.RawGatewayStatus}.
     * All attributes in that class are optionals for try to create {@link com.v3d.android.library.gateway.model.raw.RawGatewayStatus}
     */
    public static final class Builder {

        /**
         * The public fields can be assigned directly; build reads them when called. Reusing the
         * builder gives every instance the same Rx and Tx objects.
         */
        @Nullable
        public Double mCpuLoad;
        @Nullable
        public Double mMemoryLoad;

        @Nullable
        public Boolean mInternetStateUp;

        @Nullable
        public Boolean mPhoneStateUp;

        @Nullable
        public Boolean mTVStateUp;

        @Nullable
        public Long mLocalCRC;
        @Nullable
        public Long mRemoteCRC;
        @Nullable
        public Long mLocalHEC;
        @Nullable
        public Long mRemoteHEC;

        @Nullable
        public RawGatewayDataStatus mRxGatewayDataStatus;
        @Nullable
        public RawGatewayDataStatus mTxGatewayDataStatus;

        /**
         * Build instance of {@link com.v3d.android.library.gateway.model.raw.RawGatewayStatus}
         *
         * @return instance of {@link com.v3d.android.library.gateway.model.raw.RawGatewayStatus}, not {@code null}.
         */
        @NonNull
        public RawGatewayStatus build() {
            // All attributes are optional, so an empty builder yields an instance with every field
            // null.
            return new RawGatewayStatus(mCpuLoad, mMemoryLoad, mLocalCRC, mRemoteCRC, mLocalHEC, mRemoteHEC, mInternetStateUp, mPhoneStateUp, mTVStateUp, mRxGatewayDataStatus, mTxGatewayDataStatus);
        }

        /**
         * Try to set CPU percent load of the gateway. Can be "null".
         *
         * @param pCpuLoad a percentage value. Can be null.
         */
        public Builder setCpuLoad(@Nullable Double pCpuLoad) {
            mCpuLoad = pCpuLoad;
            return this;
        }

        public Builder setInternetStateUp(@Nullable Boolean pInternetStateUp) {
            this.mInternetStateUp = pInternetStateUp;
            return this;
        }

        /**
         * Try to set local CRC on line. Can be "null".
         */
        public Builder setLocalCRC(@Nullable Long pLocalCRC) {
            this.mLocalCRC = pLocalCRC;
            return this;
        }

        /**
         * Try to set local HEC on line. Can be "null".
         */
        public Builder setLocalHEC(@Nullable Long pLocalHEC) {
            this.mLocalHEC = pLocalHEC;
            return this;
        }

        /**
         * Try to set Memory load on gateway.
         *
         * @param pMemoryLoad a percent value
         */
        public Builder setMemoryLoad(@Nullable Double pMemoryLoad) {
            // Like the CPU load, the value is stored without any range check.
            mMemoryLoad = pMemoryLoad;
            return this;
        }

        public Builder setPhoneStateUp(@Nullable Boolean pPhoneStateUp) {
            this.mPhoneStateUp = pPhoneStateUp;
            return this;
        }

        /**
         * Try to set remote CRC of line. Can be "null".
         */
        public Builder setRemoteCRC(@Nullable Long pRemoteCRC) {
            this.mRemoteCRC = pRemoteCRC;
            return this;
        }

        /**
         * Try to set remote HEC of a line. Can be "null".
         */
        public Builder setRemoteHEC(@Nullable Long pRemoteHEC) {
            this.mRemoteHEC = pRemoteHEC;
            return this;
        }


        public Builder setRxGatewayDataStatus(@Nullable RawGatewayDataStatus pRxGatewayDataStatus) {
            mRxGatewayDataStatus = pRxGatewayDataStatus;
            return this;
        }

        public Builder setTVStateUp(@Nullable Boolean pTVStateUp) {
            this.mTVStateUp = pTVStateUp;
            return this;
        }

        public Builder setTxGatewayDataStatus(@Nullable RawGatewayDataStatus pTxGatewayDataStatus) {
            mTxGatewayDataStatus = pTxGatewayDataStatus;
            return this;
        }
    }
}
