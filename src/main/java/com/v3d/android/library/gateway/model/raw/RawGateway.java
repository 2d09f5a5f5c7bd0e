package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.util.List;
import java.util.Map;

/**
 * Model Gateway raw information.
 * All of that information is copied from one of callback for management API.
 * a `null` value, means informations is not retrievabled on the line to study.
 */
public class RawGateway {

    /**
     * Information reliate to Gateway
     */
    @NonNull
    public final RawGatewayInformation mInformation;

    /**
     * Status of gateway.
     */
    @Nullable
    public final RawGatewayStatus mStatus;

    /**
     * Gateway devices list.
     */
    @Nullable
    public final List<RawGatewayDevice> mDevices;

    /**
     * Timestamp reliate of the gateway load.
     */
    public final long mTimestamp;

    /**
     * List des APIs de management ayant échoué.
     */
    @Nullable
    public final Map<GatewayAPI, Exception> mFailedAPICalls;

    /**
     * Stores the list and map exactly as passed, without copying them, so later changes made
     * through the caller's references show up in this object. pInformation must not be null; the
     * Builder ensures this by returning null instead of calling here.
     */
    public RawGateway(@NonNull RawGatewayInformation pInformation, @Nullable RawGatewayStatus pStatus,
                       @Nullable List<RawGatewayDevice> pDevices, long pTimestamp,
                       @Nullable Map<GatewayAPI, Exception> pFailedAPICalls) {
        mInformation = pInformation;
        mStatus = pStatus;
        mDevices = pDevices;
        mTimestamp = pTimestamp;
        mFailedAPICalls = pFailedAPICalls;
    }

    /**
     * @return list of devices connected on gateway.
     */
    @Nullable
    public List<RawGatewayDevice> getDevices() {
        return mDevices;
    }

    /**
     * @return Map APIs of Gateway responded and turned one exception.
     */
    @Nullable
    public Map<GatewayAPI, Exception> getFailedAPICalls() {
        return mFailedAPICalls;
    }

    /**
     * @return Information relates to Gateway.
     */
    @NonNull
    public RawGatewayInformation getInformation() {
        return mInformation;
    }

    /**
     * @return State of the gateway currently.
     */
    @Nullable
    public RawGatewayStatus getStatus() {
        return mStatus;
    }

    /**
     * @return timestamp of the information state.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Collections print through their own toString, so a long device list or many failed calls
     * make a long string.
     */
    @NonNull
    @Override
    public String toString() {
        return "RawGateway{" +
                "mInformation=" + mInformation +
                ", mStatus=" + mStatus +
                ", mDevices=" + mDevices +
                ", mTimestamp=" + mTimestamp +
                ", mFailedAPICalls=" + mFailedAPICalls +
                '}';
    }

    /**
     * Builder for {@link com.v3d.android.library.gateway.model.raw.RawGateway}.
     * mandatory attributes are:
     * - {@link #setInformation(RawGatewayInformation)}
     */
    public static final class Builder {

        /**
         * The public fields may be assigned directly instead of through the setters; build reads
         * whatever they hold when it is called.
         */
        @Nullable
        public RawGatewayInformation mInformation;
        public long mTimestamp;
        @Nullable
        public RawGatewayStatus mStatus;
        @Nullable
        public List<RawGatewayDevice> mDevices;
        @Nullable
        public Map<GatewayAPI, Exception> mFailedAPICalls;

        /**
         * Returns null rather than throwing when no information was set, so callers must check the
         * result. A timestamp that was never set stays 0.
         */
        @Nullable
        public RawGateway build() {
            if (mInformation == null)
                return null;
            // Reusing the builder hands the same list and map references to every instance it
            // builds.
            return new RawGateway(mInformation, mStatus, mDevices, mTimestamp, mFailedAPICalls);
        }

        public Builder setDevices(@Nullable List<RawGatewayDevice> pDevices) {
            mDevices = pDevices;
            return this;
        }

        public Builder setFailedAPICalls(@Nullable Map<GatewayAPI, Exception> pFailedAPICalls) {
            mFailedAPICalls = pFailedAPICalls;
            return this;
        }

        public Builder setInformation(@Nullable RawGatewayInformation pInformation) {
            mInformation = pInformation;
            return this;
        }

        public Builder setStatus(@Nullable RawGatewayStatus pStatus) {
            mStatus = pStatus;
            return this;
        }

        public Builder setTimestamp(long pTimestamp) {
            mTimestamp = pTimestamp;
            return this;
        }
    }
}
