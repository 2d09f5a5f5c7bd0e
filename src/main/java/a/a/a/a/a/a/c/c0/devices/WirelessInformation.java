/*
 * Keeps one device's wireless details: band text plus rssi0, MCS and rate values, each of the last
 * three possibly null. toString prints all four.
 */
package a.a.a.a.a.a.c.c0.devices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WirelessInformation {

    /**
     * Pairs each band constant with its text form, and UNKNOWN has a null value. mBand keeps the
     * raw string, not one of these constants.
     */
    public enum Band2 {

        BAND_2_4GHz("2.4"),
        BAND_5GHz("5.0"),
        UNKNOWN(null);

        @Nullable
        public final String value;

        Band2(@Nullable String inValue) {
            this.value = inValue;
        }
    }

    @NonNull
    public final String mBand;
    @Nullable
    public final Integer mRSSI;
    @Nullable
    public final Integer mMCS;
    @Nullable
    public final Integer mRate;

	public WirelessInformation(@NonNull String band, @Nullable Integer rssi0, @Nullable Integer mcs, @Nullable Integer rate) {
		this.mBand = band;
		this.mRSSI = rssi0;
		this.mMCS = mcs;
		this.mRate = rate;
	}

	@Override
	public String toString() {
		return "BboxWirelessInformation{" +
				"mBand='" + mBand + '\'' +
				", mRSSI='" + mRSSI + '\'' +
                ", mMCS=" + mMCS +
                ", mRate=" + mRate +
                '}';
	}
}
