/*
 * Names a logging channel and gives it a bit index in 0..63, which LogChannelMask uses as a bit in
 * a long. DEFAULT is fixed at index 0. Each public construction takes the next index from a shared
 * counter starting at 1. After 63 such channels, later ones log a warning and reuse index 0.
 * Equality compares only FlagIndex, so channels that share an index are equal whatever their
 * names.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;

@ObjectOps.CompareWithEqualsMethod
public final class LogChannel {
	public static final LogChannel DEFAULT =
			new LogChannel(0, "DEFAULT");

	private static final Object nextAvailableIndex_syncLock = new Object();
	private static int nextAvailableIndex = 1;

	public LogChannel(String displayName) {

		if (displayName == null) {
			throw new NullArgumentException("displayName");
		}

		this.DisplayName = displayName;

		// The lock makes reading and incrementing the counter a single step, so concurrent
		// constructions cannot receive the same index below 64.
		synchronized (LogChannel.nextAvailableIndex_syncLock) {
			if (LogChannel.nextAvailableIndex < 64) {
				this.FlagIndex = LogChannel.nextAvailableIndex;
				LogChannel.nextAvailableIndex++;
			} else {
				Logger.DIRECT.w(LogChannel.class,
						"Instance-count is at or has exceeded 64. Any new instances will be assigned the " +
								"same index as the 'DEFAULT' LogChannel-instance.");
				this.FlagIndex = LogChannel.DEFAULT.FlagIndex;
			}
		}
	}

	@Deprecated
	public LogChannel() {
		this("UNNAMED");
	}

	/**
	 * Used only for DEFAULT. It skips the counter and lock, which keeps index 0 reserved and lets
	 * DEFAULT initialize before those static fields are set up.
	 */
	private LogChannel(int flagIndex, String displayName) {

		if (displayName == null) {
			throw new NullArgumentException("displayName");
		}

		this.FlagIndex = flagIndex;
		this.DisplayName = displayName;
	}

	public final int FlagIndex;
	public final String DisplayName;

	public static final LogChannel DEVICE_STATE = new LogChannel();

	@Override
	public boolean equals(Object o) {
		return (
				o instanceof LogChannel &&
				this.FlagIndex == ((LogChannel)o).FlagIndex
		);
	}

	@Override
	public String toString() {
		return ClassOps.composeDisplayNameFor(LogChannel.class) + " { "
				+
		"DisplayName=\"" + this.DisplayName + "\", "
				+
		"FlagIndex=" + this.FlagIndex + " "
				+
		"}";
	}

}
