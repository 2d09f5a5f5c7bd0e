package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Information reliate to gateway traffic information.
 */
public class RawGatewayDataStatus {

    /**
     * Octets on a a line
     */
    @Nullable
    public final Long mBytes;

    /**
     * Available bandwidth on a line.
     */
    @Nullable
    public final Long mAvailableBandwidth;

    /**
     * Dischard packets of a line.
     */
    @Nullable
    public final Long mPacketsDiscards;

    /**
     * Available line speed on a line
     */
    @Nullable
    public final Long mLineSpeed;

    /**
     * Packets error on a a line
     */
    @Nullable
    public final Long mPacketsErrors;

    /**
     * Packets on a line
     */
    @Nullable
    public final Long mPackets;

    /**
     * Argument order differs from the field declaration order. All six are Long, so a swapped pair
     * still compiles; keep Builder.build in step with this order.
     */
    public RawGatewayDataStatus(@Nullable Long pPackets, @Nullable Long pBytes, @Nullable Long pPacketsErrors, @Nullable Long pPacketsDiscards, @Nullable Long pAvailableBandwidth, @Nullable Long pLineSpeed) {
        mPackets = pPackets;
        mBytes = pBytes;
        mPacketsErrors = pPacketsErrors;
        mPacketsDiscards = pPacketsDiscards;
        mAvailableBandwidth = pAvailableBandwidth;
        mLineSpeed = pLineSpeed;
    }

    /**
     * @return the available bandwidth.
     */
    @Nullable
    public Long getAvailableBandwidth() {
        return mAvailableBandwidth;
    }

    /**
     * @return Bytes on a line
     */
    @Nullable
    public Long getBytes() {
        return mBytes;
    }

    /**
     * @return line speed on a line.
     */
    @Nullable
    public Long getLineSpeed() {
        return mLineSpeed;
    }

    /**
     * @return provide Load in percent, used on the line.
     */
    @Nullable
    public Double getLoadInPercent(){
        // Returns null when either value is missing or the line speed is zero or negative, which
        // also keeps the division below from dividing by zero.
        if (mAvailableBandwidth == null || mLineSpeed == null || mLineSpeed <= 0)
            return null;
        // 100.0 forces floating-point math, so the ratio is not cut down as long division would.
        // Example: 25,000 available over a 100,000 line speed gives 25.0. The result is not
        // clamped, so an available bandwidth above mLineSpeed gives more than 100.
        return mAvailableBandwidth * 100.0 / mLineSpeed;
    }

    /**
     * @return the packets on a line
     */
    @Nullable
    public Long getPackets() {
        return mPackets;
    }

    /**
     * @return packets discard on a line
     */
    @Nullable
    public Long getPacketsDiscards() {
        return mPacketsDiscards;
    }

    /**
     * @return packets error on a line
     */
    @Nullable
    public Long getPacketsErrors() {
        return mPacketsErrors;
    }

    @NonNull
    @Override
    public String toString() {
        return "RawGatewayDataStatus{" +
                "mPackets=" + mPackets +
                ", mBytes=" + mBytes +
                ", mPacketsErrors=" + mPacketsErrors +
                ", mPacketsDiscards=" + mPacketsDiscards +
                ", mAvailableBandwidth=" + mAvailableBandwidth +
                ", mLineSpeed=" + mLineSpeed +
                '}';
    }

    public static class Builder {

        @Nullable
        public Long mPackets;

        @Nullable
        public Long mBytes;

        @Nullable
        public Long mPacketsErrors;

        @Nullable
        public Long mPacketsDiscards;

        @Nullable
        public Long mAvailableBandwidth;

        @Nullable
        public Long mLineSpeed;

        /**
         * With nothing set, every field is null and getLoadInPercent returns null.
         */
        @NonNull
        public RawGatewayDataStatus build() {
            return new RawGatewayDataStatus(mPackets, mBytes, mPacketsErrors, mPacketsDiscards, mAvailableBandwidth, mLineSpeed);
        }

        public Builder setAvailableBandwidth(@Nullable Long pAvailableBandwidth) {
            mAvailableBandwidth = pAvailableBandwidth;
            return this;
        }

        public Builder setBytes(@Nullable Long pBytes) {
            mBytes = pBytes;
            return this;
        }

        public Builder setLineSpeed(@Nullable Long pLineSpeed) {
            mLineSpeed = pLineSpeed;
            return this;
        }

        public Builder setPackets(@Nullable Long pPackets) {
            mPackets = pPackets;
            return this;
        }

        public Builder setPacketsDiscards(@Nullable Long pPacketsDiscards) {
            mPacketsDiscards = pPacketsDiscards;
            return this;
        }

        public Builder setPacketsErrors(@Nullable Long pPacketsErrors) {
            mPacketsErrors = pPacketsErrors;
            return this;
        }
    }
}
