/*
 * Builds one SimInformationExtended from a TelephonyManagerWrapper using the optional per-KPI
 * processors. The constructor forwards its twelve nullable processors, in the same order, to
 * SimSourceExtractor. getSimInformationExtended first runs each entry of the inherited processors
 * list against the wrapper, then calls the base getters to assemble the result. The processing
 * must therefore come before the constructor call below, and both happen under one lock.
 */
package com.v3d.android.library.radio.sim.processing

import com.v3d.android.library.radio.sim.SimInformationExtended
import com.v3d.android.library.radio.sim.SimStatus
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor
import com.v3d.android.library.radio.sim.processing.abstracts.SimSourceExtractor

/**
 * SimSourceExtractor implementation using [TelephonyManagerWrapper] as data source.
 * Processing is blocking and synchronized.
 */
class TelephonyManagerWrapperSimSourceExtractor(
    subscriptionIdSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?,
    simSlotIndexSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?,
    simStatusSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, SimStatus>?,
    imsiSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, String, String>?,
    operatorLabelSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, String, String>?,
    mccSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, String, String>?,
    mncSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, String, String>?,
    msisdnSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, String, String>?,
    defaultVoiceSubscriptionIdSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?,
    defaultDataSubscriptionIdSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?,
    defaultSmsSubscriptionIdSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?,
    phoneCountSimKpiProcessor: SimKpiProcessor<TelephonyManagerWrapper, Int, Int>?
) : SimSourceExtractor<TelephonyManagerWrapper>
    (
    subscriptionIdSimKpiProcessor,
    simSlotIndexSimKpiProcessor,
    simStatusSimKpiProcessor,
    imsiSimKpiProcessor,
    operatorLabelSimKpiProcessor,
    mccSimKpiProcessor,
    mncSimKpiProcessor,
    msisdnSimKpiProcessor,
    defaultVoiceSubscriptionIdSimKpiProcessor,
    defaultDataSubscriptionIdSimKpiProcessor,
    defaultSmsSubscriptionIdSimKpiProcessor,
    phoneCountSimKpiProcessor
) {
    // The lock is on this instance, so another thread cannot run processors between one caller's
    // processing step and its getter calls.
    @Synchronized
    override fun getSimInformationExtended(telephonyManagerWrapper: TelephonyManagerWrapper): SimInformationExtended {
        // The values returned by process are discarded here; the loop is run for its effects
        // before any getter is read.
        processors.forEach { it.process(telephonyManagerWrapper) }
        // Only getSimInformation receives the wrapper; the other seven getters take no argument
        // and are called after processing has finished.
        return SimInformationExtended(
            getSimInformation(telephonyManagerWrapper), getSimStatus(), getOperatorLabel(),
            getImsi(), getMsisdn(), getDataEnabled(), getVoiceEnabled(), getMessageEnabled()
        )
    }
}
