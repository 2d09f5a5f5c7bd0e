/*
 * Immutable pair of a SIM slot index and a subscription id, with value-based equality and hashing
 * so instances work as set or map keys and can be serialized.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Simple POJO to manipulate a subscriptionRecord as a object which can be use in a HashSet, serialized
 */
@SuppressWarnings("ConstantConditions")
public class SimIdentifier implements Serializable {
    /**
     * Sentinel with both values set to -1; SimKpiProvider uses it for the single SIM on platforms
     * older than API 22.
     */
    public static final SimIdentifier empty = new SimIdentifier(-1, -1);
    private final int mSlotIndex;
    private final int mSubscriptionId;

    public SimIdentifier(int slotIndex, int subscriptionId) {
        mSlotIndex = slotIndex;
        mSubscriptionId = subscriptionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a subclass instance never equals a SimIdentifier.
        if (o == null || SimIdentifier.class != o.getClass()) return false;

        SimIdentifier that = (SimIdentifier) o;

        if (mSlotIndex != that.mSlotIndex) return false;
        return mSubscriptionId == that.mSubscriptionId;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public int getSubscriptionId() {
        return mSubscriptionId;
    }

    @Override
    public int hashCode() {
        int result = mSlotIndex;
        // Example: slot 1 and subscription 3 give 31 * 1 + 3 = 34, and equal identifiers always
        // hash alike.
        result = 31 * result + mSubscriptionId;
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "SimIdentifier{" +
                "mSlotIndex=" + mSlotIndex +
                ", mSubscriptionId=" + mSubscriptionId +
                '}';
    }
}
