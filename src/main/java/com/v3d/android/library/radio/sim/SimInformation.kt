/*
 * Holds a SIM's subscription id, slot index, MCC and MNC, built either directly or from an Android
 * SubscriptionInfo. Equality and hashing use all four fields, so instances can serve as map keys
 * or set members.
 */
package com.v3d.android.library.radio.sim

import android.os.Build
import android.telephony.SubscriptionInfo

import androidx.annotation.RequiresApi

import com.v3d.android.library.radio.extensions.pad

open class SimInformation(val subscriptionIdentifier: Int? = null, val slotIndex: Int? = null, val mcc: String?, val mnc: String?) {

    /**
     * From Android Q on, the string MCC and MNC are taken as they are; on earlier versions, the
     * integer codes go through pad with widths 3 and 2.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    constructor(subscriptionInfo: SubscriptionInfo) : this(subscriptionInfo.subscriptionId, subscriptionInfo.simSlotIndex,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) subscriptionInfo.mccString else subscriptionInfo.mcc.pad(3),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) subscriptionInfo.mncString else subscriptionInfo.mnc.pad(2))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means a SimInformationExtended never equals a plain
        // SimInformation, even when all four fields match.
        if (javaClass != other?.javaClass) return false

        other as SimInformation

        if (subscriptionIdentifier != other.subscriptionIdentifier) return false
        if (slotIndex != other.slotIndex) return false
        if (mcc != other.mcc) return false
        if (mnc != other.mnc) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, which matches equals treating two nulls as equal.
        var result = subscriptionIdentifier ?: 0
        result = 31 * result + (slotIndex?.hashCode() ?: 0)
        result = 31 * result + (mcc?.hashCode() ?: 0)
        result = 31 * result + (mnc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SimInformation(subscriptionIdentifier=$subscriptionIdentifier, slotIndex=$slotIndex, mcc=$mcc, mnc=$mnc)"
    }
}
