package com.v3d.android.library.radio.sim.processing.abstracts

import com.v3d.android.library.core.provider.extractor.abstracts.SourceExtractor
import com.v3d.android.library.radio.sim.SimInformation
import com.v3d.android.library.radio.sim.SimInformationExtended
import com.v3d.android.library.radio.sim.SimStatus

/**
 * This class allows extraction of SIM card information from a given source.
 *
 * It uses processors to extract individual pieces of information from the source, and offers
 * methods to access these processed values.
 */
abstract class SimSourceExtractor<T : Any>(
    private val subscriptionIdSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?,
    private val simSlotIndexSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?,
    private val simStatusSimKpiProcessor: SimKpiProcessor<T, Int, SimStatus?>?,
    private val imsiSimKpiProcessor: SimKpiProcessor<T, String, String?>?,
    private val operatorLabelSimKpiProcessor: SimKpiProcessor<T, String, String?>?,
    private val mccSimKpiProcessor: SimKpiProcessor<T, String, String?>?,
    private val mncSimKpiProcessor: SimKpiProcessor<T, String, String?>?,
    private val msisdnSimKpiProcessor: SimKpiProcessor<T, String, String?>?,
    private val defaultVoiceSubscriptionIdSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?,
    private val defaultDataSubscriptionIdSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?,
    private val defaultSmsSubscriptionIdSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?,
    internal val phoneCountSimKpiProcessor: SimKpiProcessor<T, Int, Int?>?
) : SourceExtractor<SimKpiProcessor<T, *, *>, T>() {

    /**
     * Initializes the source extractor by adding various SIM card information processors to the
     * internal list of processors. These processors extract different types of information from a
     * given source, such as subscription ID, slot index, status, IMSI, operator label, and more.
     * They are added in a fixed order.
     */
    init {
        // The order of these calls is the order in which getSimInformation runs the processors on
        // the source.
        add(subscriptionIdSimKpiProcessor)
        add(simSlotIndexSimKpiProcessor)
        add(simStatusSimKpiProcessor)
        add(imsiSimKpiProcessor)
        add(operatorLabelSimKpiProcessor)
        add(mccSimKpiProcessor)
        add(mncSimKpiProcessor)
        add(msisdnSimKpiProcessor)
        add(defaultVoiceSubscriptionIdSimKpiProcessor)
        add(defaultDataSubscriptionIdSimKpiProcessor)
        add(defaultSmsSubscriptionIdSimKpiProcessor)
        add(phoneCountSimKpiProcessor)
    }

    /**
     * This function gathers and returns comprehensive SIM card information.
     *
     * It runs every processor on the provided source to retrieve SIM-related details.
     * The method is synchronized to ensure thread safety during data extraction.
     *
     * @param telephonyManagerWrapper The source to access SIM information.
     * @return A SimInformation object containing the gathered SIM data.
     */
    @Synchronized
    fun getSimInformation(telephonyManagerWrapper: T): SimInformation {
        // Every processor is run on the source before any value is read below. Synchronized keeps
        // this pass and the reads together, so one call cannot mix values with another call's pass
        // on the same instance.
        processors.forEach { it.process(telephonyManagerWrapper) }
        // Only the subscription id, slot index, MCC and MNC go into SimInformation. The other
        // values are reached through the protected getters, which subclasses can use in
        // getSimInformationExtended.
        return SimInformation(getSubscriptionIdentifier(), getSlotIndex(), getMcc(), getMnc())
    }

    /**
     * Retrieves subscription identifier using the [subscriptionIdSimKpiProcessor].
     *
     * @return the subscription identifier if subscriptionIdSimKpiProcessor is not null, null
     * otherwise.
     */
    protected fun getSubscriptionIdentifier(): Int? {
        return subscriptionIdSimKpiProcessor?.value
    }

    /**
     * Retrieves SIM slot index using the [simSlotIndexSimKpiProcessor].
     * @return the SIM slot index if [simSlotIndexSimKpiProcessor] is not null, null otherwise.
     */
    protected fun getSlotIndex(): Int? {
        return simSlotIndexSimKpiProcessor?.value
    }

    /**
     * Get the Mobile Country Code (MCC) from the [mccSimKpiProcessor]
     * @return the Mobile Country Code (MCC) as a String, or null if [mccSimKpiProcessor] is not set
     * or the value is not available.
     */
    protected fun getMcc(): String? {
        return mccSimKpiProcessor?.value
    }

    /**
     * Get the Mobile Network Code (MNC) from the [mncSimKpiProcessor]
     * @return the Mobile Network Code (MNC) as a String, or null if [mncSimKpiProcessor] is not set
     * or the value is not available.
     */
    protected fun getMnc(): String? {
        return mncSimKpiProcessor?.value
    }

    /**
     * Get the SIM status from the [simStatusSimKpiProcessor].
     * @return the SIM status, or SimStatus.ABSENT if [simStatusSimKpiProcessor] is not set or the
     * value is not available.
     */
    protected fun getSimStatus(): SimStatus {
        // A missing processor and a null value both map to ABSENT, so callers never get null here.
        return simStatusSimKpiProcessor?.value ?: SimStatus.ABSENT
    }

    /**
     * Get the International Mobile Subscriber Identity (IMSI) on the [imsiSimKpiProcessor].
     * @return The IMSI as a String, or null if [imsiSimKpiProcessor] is not set or the value is not
     * available.
     */
    protected fun getImsi(): String? {
        return imsiSimKpiProcessor?.value
    }

    /**
     * Get the SIM operator label from the [operatorLabelSimKpiProcessor]
     * @return the SIM operator label, or null if [operatorLabelSimKpiProcessor] is not set or the
     * value is not available.
     */
    protected fun getOperatorLabel(): String? {
        return operatorLabelSimKpiProcessor?.value
    }

    /**
     * Get the Mobile Station International Subscriber Directory Number (MSISDN) from the
     * [msisdnSimKpiProcessor]
     * @return the MSISDN as a String, or null if [msisdnSimKpiProcessor] is not set or the value is
     * not available
     */
    protected fun getMsisdn(): String? {
        return msisdnSimKpiProcessor?.value
    }

    /**
     * Check if data is enabled for the current subscription [defaultDataSubscriptionIdSimKpiProcessor]
     * @return true if data is enabled for this subscription, false otherwise.
     */
    protected fun getDataEnabled(): Boolean {
        // This compares raw values, so two nulls count as a match. If either processor is missing,
        // or neither yields a value, null == null returns true. Example: default data id 2 and
        // subscription id 2 give true, while 1 and 2 give false.
        return defaultDataSubscriptionIdSimKpiProcessor?.value ==
            subscriptionIdSimKpiProcessor?.value
    }

    /**
     * Check if voice call is enabled for the current subscription [defaultVoiceSubscriptionIdSimKpiProcessor]
     * @return true if voice call is enabled for this subscription, false otherwise.
     */
    protected fun getVoiceEnabled(): Boolean {
        // Uses the same null rule as getDataEnabled: a missing or null default voice id and a
        // missing or null subscription id give true.
        return defaultVoiceSubscriptionIdSimKpiProcessor?.value ==
            subscriptionIdSimKpiProcessor?.value
    }

    /**
     * Check if message sending is enabled for the current subscription [defaultSmsSubscriptionIdSimKpiProcessor]
     * @return true if message sending is enabled for this subscription, false otherwise.
     */
    protected fun getMessageEnabled(): Boolean {
        // Uses the same null rule as getDataEnabled: a missing or null default SMS id and a
        // missing or null subscription id give true.
        return defaultSmsSubscriptionIdSimKpiProcessor?.value ==
            subscriptionIdSimKpiProcessor?.value
    }

    /**
     * Subclasses run their own extraction on the source and build the extended result themselves.
     */
    abstract fun getSimInformationExtended(telephonyManagerWrapper: T): SimInformationExtended
}
