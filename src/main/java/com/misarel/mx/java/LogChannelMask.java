/*
 * Represents a set of LogChannels as the bits of a long, with bit n set for the channel whose
 * FlagIndex is n. Instances are immutable: combineFlags and without build new masks. NONE has no
 * bits set, while ALL, being -1L, has all 64 set.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.markerAnnotations.PendingTests;

@ObjectOps.CompareWithEqualsMethod
public final class LogChannelMask {
	public static final LogChannelMask NONE = new LogChannelMask(0);
	public static final LogChannelMask ALL = new LogChannelMask(-1L);

	private LogChannelMask(long asValue) {
		this.asValue = asValue;
	}

	private final long asValue;

	/**
	 * Starts from an empty value and sets one bit per channel. Listing the same channel twice has
	 * no further effect.
	 */
	public static LogChannelMask combineFlags(LogChannel... flags) {
		long asValue = 0L;

		for (LogChannel flag: flags) {
			asValue = LongOps.setBit(asValue, flag.FlagIndex, true);
		}

		return new LogChannelMask(asValue);
	}

	public boolean containsFlag(LogChannel flag) {
		return LongOps.getBit(this.asValue, flag.FlagIndex);
	}

	@PendingTests
	public LogChannelMask without(LogChannel... flags) {
		// Clearing an unset flag changes nothing. Clearing DEFAULT's bit also drops every channel
		// that fell back to index 0.
		long asValue = this.asValue;

		for (LogChannel flag: flags) {
			asValue = LongOps.setBit(asValue, flag.FlagIndex, false);
		}

		return new LogChannelMask(asValue);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof LogChannelMask && this.asValue == ((LogChannelMask)o).asValue);
	}

	@Override
	public String toString() {
		return
		ClassOps.composeDisplayNameFor(LogChannelMask.class) + " { " +
				LongOps.toBinaryStringSegmented(this.asValue, 8) + " }";
	}
}
