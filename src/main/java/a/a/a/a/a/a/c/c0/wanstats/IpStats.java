/*
 * Per-direction traffic counters: packet, byte, error and discard counts, each of which may be
 * null. Two int bandwidth figures are always present. All fields are final and set once, and
 * toString lists every field, printing null for missing counters.
 */
package a.a.a.a.a.a.c.c0.wanstats;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IpStats {

	@Nullable
	public final Long mPackets;
	@Nullable
	public final Long mBytes;
	@Nullable
	public final Long mPacketsErrors;
	@Nullable
	public final Long mPacketsDiscards;
	/**
	 * Primitive ints, so these cannot signal a missing value the way the Long counters can.
	 */
	public final int mAvailableBandwidth;
	public final int mMaxBandwidth;

	public IpStats(
			@Nullable Long packets,
			@Nullable Long bytes,
			@Nullable Long packetsErrors,
			@Nullable Long packetsDiscards,
			int availableBandwidth,
			int maxBandwidth) {
		this.mPackets = packets;
		this.mBytes = bytes;
		this.mPacketsErrors = packetsErrors;
		this.mPacketsDiscards = packetsDiscards;
		this.mAvailableBandwidth = availableBandwidth;
		this.mMaxBandwidth = maxBandwidth;
	}

	@NonNull
	@Override
	public String toString() {
		return "IpStats{" +
				"mPackets=" + mPackets +
				", mBytes=" + mBytes +
				", mPacketsErrors=" + mPacketsErrors +
				", mPacketsDiscards=" + mPacketsDiscards +
				", mAvailableBandwidth=" + mAvailableBandwidth +
				", mMaxBandwidth=" + mMaxBandwidth +
				'}';
	}
}
