package com.v3d.android.library.gateway.model.raw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Permits to get radio information information.
 */
public class RawWirelessInformation {

    /**
     * ISM radio band.
     */
    public static enum Band {
        /**
         * 2.4 ghz radio band
         */
        BAND_2_4GHz("2.4"),
        /**
         * 5 ghz radio band
         */
        BAND_5GHz("5"),
        /**
         * Unknown Band.
         */
        UNKNOWN(null);

        /**
         * BAND_2_4GHz holds "2.4" and BAND_5GHz holds "5"; UNKNOWN holds null, so callers of
         * getValue need a null check.
         */
        @Nullable
        public final String mValue;

        private Band(@Nullable String pValue) {
            mValue = pValue;
        }

        @Nullable
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Band ISM information on Gateway.
     */
    @NonNull
    public final Band mBand;

    /**
     * RSSI power information.
     */
    @Nullable
    public final Integer mRSSI;

    /**
     * MCS information.
     */
    @Nullable
    public final Integer mMCS;
    /**
     * Radio rate between device and Gateway.
     */
    @Nullable
    public final Integer mRate;

    /**
     * Only pBand is required; RSSI, MCS and rate may each be null independently.
     */
    public RawWirelessInformation(@NonNull Band pBand, @Nullable Integer pRSSI, @Nullable Integer pMCS, @Nullable Integer pRate) {
        mBand = pBand;
        mRSSI = pRSSI;
        mMCS = pMCS;
        mRate = pRate;
    }

    /**
     * @return radio band of device between Gateway and device.
     */
    @NonNull
    public Band getBand() {
        return mBand;
    }

    @Nullable
    public Integer getMCS() {
        return mMCS;
    }

    @Nullable
    public Integer getRSSI() {
        return mRSSI;
    }

    @Nullable
    public Integer getRate() {
        return mRate;
    }

    @NonNull
    @Override
    public String toString() {
        // mBand and mRSSI are printed inside quotes and mMCS and mRate without, so a null RSSI
        // shows as 'null'.
        return "RawWirelessInformation{" +
                "mBand='" + mBand + '\'' +
                ", mRSSI='" + mRSSI + '\'' +
                ", mMCS=" + mMCS +
                ", mRate=" + mRate +
                '}';
    }
}
