/*
 * Immutable pairing of a SIM slot index with an optional subscription identifier, which is null
 * when built with the slot-only constructor.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import androidx.annotation.Nullable;

public class SimSlotInfo {

	/**
	 * @return the slotIndex
	 */
	public int getSlotIndex() {
		return slotIndex;
	}

	/**
	 * @return the subscriptionIdentifier
	 */
	@Nullable
	public Integer getSubscriptionIdentifier() {
		return subscriptionIdentifier;
	}

	public SimSlotInfo(int slotIndex) {
		this(slotIndex, null);
	}
	
	/**
	 * Both values are stored as given, with no range check on the slot index.
	 */
	public SimSlotInfo(int slotIndex, @Nullable Integer subscription) {
		this.subscriptionIdentifier = subscription;
		this.slotIndex = slotIndex;
	}
	
	@Nullable
	private final Integer subscriptionIdentifier;
	private final int slotIndex;
}
