/*
 * Builds a SimSourceExtractor over TelephonyManagerWrapper once, at construction, by wiring one
 * processor per SIM indicator (subscription id, slot index, status, IMSI, operator label, MCC,
 * MNC, MSISDN, default voice/data/SMS subscription ids, phone count). Each processor gets an
 * ordered list of extractors, and some also get converters and a validator. Three private helpers
 * choose which extractors go in each list from the API level, the SIM count and whether a
 * reflection-based extractor could be built. The finished extractor is kept in a single field and
 * returned unchanged by getSimSourceExtractor.
 */
package com.v3d.android.library.radio.sim.processing.factory

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.validators.AutoIntegerValidator
import com.v3d.android.library.core.reflection.ReflectionFactory
import com.v3d.android.library.core.reflection.ReflectionHelper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapperSimSourceExtractor
import com.v3d.android.library.radio.sim.processing.abstracts.SimKpiProcessor
import com.v3d.android.library.radio.sim.processing.abstracts.SimSourceExtractor
import com.v3d.android.library.radio.sim.processing.converters.MccConverter
import com.v3d.android.library.radio.sim.processing.converters.MncConverter
import com.v3d.android.library.radio.sim.processing.converters.SimStatusConverter
import com.v3d.android.library.radio.sim.processing.extractors.DefaultDataSubscriptionIdSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.DefaultSmsSubscriptionIdSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.DefaultVoiceSubscriptionIdSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.ImsiSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.MsisdnSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.OperatorLabelSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.OperatorNumericCodeSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.PhoneCountSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.SimStatusSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.SlotIndexSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.SubscriptionIdentifierSimExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.DefaultDataSubscriptionIdSimReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.DefaultSmsSubscriptionIdSimReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.DefaultVoiceSubscriptionIdSimReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.ImsiReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.MsisdnReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.OperatorLabelReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.OperatorNumericCodeReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.PhoneCountReflectionExtractor
import com.v3d.android.library.radio.sim.processing.extractors.reflection.SimStatusReflectionExtractor
import com.v3d.android.library.radio.sim.processing.processors.DefaultDataSubscriptionIdSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.DefaultSmsSubscriptionIdSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.DefaultVoiceSubscriptionIdSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.ImsiSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.MccSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.MncSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.MsisdnSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.PhoneCountSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.SimStatusSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.SlotIndexSimProcessor
import com.v3d.android.library.radio.sim.processing.processors.SubscriptionIdentifierSimProcessor
import com.v3d.android.library.radio.sim.processing.validators.DefaultDataSubscriptionIdIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.DefaultIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.DefaultSmsSubscriptionIdIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.DefaultVoiceSubscriptionIdIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.ImsiIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.MccIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.MncIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.MsisdnIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.PhoneCountIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.SimStatusIndicatorValidator
import com.v3d.android.library.radio.sim.processing.validators.SlotIndexIndicatorValidator

import java.util.ArrayList

/**
 * [SimExtractorRepository] is used to create a [SimSourceExtractor]
 * for sim info related to [TelephonyManager]
 */
class SimExtractorRepository
/**
 * Constructor
 *
 * @param context           current application context
 * @param simCount          the number of SIM this extractor should process
 * @param kpiAnonymousFilter KpiAnonymousFilter
 * @param reflectionFactory the factory to use to build [ReflectionHelper] instances
 */
constructor(
    context: Context, simCount: Int, kpiAnonymousFilter: KpiAnonymousFilter,
    reflectionFactory: ReflectionFactory
) {

    // The only state of the class: it has no initializer, is assigned exactly once at the end of
    // the init block, and never changes afterwards.
    private val simSourceExtractor: SimSourceExtractor<TelephonyManagerWrapper>

    /**
     * Constructor (a version with simCount equals Int.MAX_VALUE)
     *
     * @param context           current application context
     * @param pKpiAnonymousFilter KpiAnonymousFilter
     */
    constructor(context: Context, pKpiAnonymousFilter: KpiAnonymousFilter) : this(context, Int.MAX_VALUE, pKpiAnonymousFilter, ReflectionFactory()) {}

    /**
     * Retrieve [SimSourceExtractor]
     *
     * @return SimSourceExtractor
     */
    fun getSimSourceExtractor(): SimSourceExtractor<TelephonyManagerWrapper> {
        // Returns the same instance on every call, so all callers share the processors and
        // extractors built in init.
        return simSourceExtractor
    }

    // Runs for both constructors, because the secondary one delegates to the primary one with
    // simCount = Int.MAX_VALUE and a new ReflectionFactory. That makes pSimCount > 1 in
    // getExtractorsList, so the API-level branches always apply on that path.
    init {
        // May be null. When it is, each per-SIM reflection extractor and the phone-count
        // reflection extractor below is passed as null, and the list helpers fall back to lists
        // that contain the main extractor.
        val helperForClass: ReflectionHelper<TelephonyManager>? = reflectionFactory.getReflectionHelper(TelephonyManager::class.java)

        // Helper not bound to TelephonyManager, used by the default subscription id reflection extractors
        val uninitializedSim = ReflectionHelper<Any>()

        // SIM Status List (one converter per extractor)
        val simStatusExtractors = getExtractorsList(simCount, SimStatusSimExtractor(context), if (helperForClass != null) SimStatusReflectionExtractor(context, helperForClass) else null)
        // The converter list is sized from the extractor list returned just above, which holds one
        // or two entries depending on API level and helper availability. It therefore always has
        // the same length as simStatusExtractors.
        val simStatusConverters = ArrayList<SimStatusConverter>()
        for (i in simStatusExtractors.indices) {
            simStatusConverters.add(SimStatusConverter())
        }

        // Operator List (one MCC and one MNC converter per extractor)
        val operatorCodeExtractors = getExtractorsList(simCount, OperatorNumericCodeSimExtractor(context), if (helperForClass != null) OperatorNumericCodeReflectionExtractor(context, helperForClass) else null)
        // Two parallel converter lists are built because the same operator-code extractors feed
        // both the MCC and the MNC processor, and each processor receives its own converters.
        val mccConverters = ArrayList<MccConverter>()
        val mncConverters = ArrayList<MncConverter>()
        for (i in operatorCodeExtractors.indices) {
            mccConverters.add(MccConverter())
            mncConverters.add(MncConverter())
        }

        // Create the extractor/converter/validator
        val subscriptionIdIndicatorProcessor = SubscriptionIdentifierSimProcessor(SubscriptionIdentifierSimExtractor(context), AutoIntegerValidator())
        val slotIndexIndicatorProcessor = SlotIndexSimProcessor(SlotIndexSimExtractor(context), SlotIndexIndicatorValidator())
        // Passes extractors, converters and validator as three separate arguments; the converters
        // list matches the extractors list in length, as built above.
        val simStatusIndicatorProcessor = SimStatusSimProcessor(simStatusExtractors, simStatusConverters, SimStatusIndicatorValidator())
        // Built like the other per-SIM lists, but with no converter. Instead, the IMSI processor
        // receives the kpiAnonymousFilter given to the constructor.
        val imsiIndicatorExtractors = getExtractorsList(simCount, ImsiSimExtractor(context), if (helperForClass != null) ImsiReflectionExtractor(context, helperForClass) else null)
        val imsiIndicatorProcessor = ImsiSimProcessor(imsiIndicatorExtractors, ImsiIndicatorValidator(), kpiAnonymousFilter)

        // Operator (Label)
        val operatorLabelIndicatorExtractors = getExtractorsList(simCount, OperatorLabelSimExtractor(context), if (helperForClass != null) OperatorLabelReflectionExtractor(context, helperForClass) else null)
        // The operator label uses the generic SimKpiProcessor with a DefaultIndicatorValidator and
        // no converter or anonymous filter.
        val operatorNameIndicatorProcessor = SimKpiProcessor(operatorLabelIndicatorExtractors, DefaultIndicatorValidator())

        // Operator (MCC/MNC)
        val mccIndicatorProcessor = MccSimProcessor(operatorCodeExtractors, mccConverters, MccIndicatorValidator())
        // Receives the same operatorCodeExtractors list instance as the MCC processor above,
        // paired with the separate mncConverters list.
        val mncIndicatorProcessor = MncSimProcessor(operatorCodeExtractors, mncConverters, MncIndicatorValidator())

        val msisdnIndicatorExtractors = getExtractorsList(simCount, MsisdnSimExtractor(context), if (helperForClass != null) MsisdnReflectionExtractor(context, helperForClass) else null)
        // Like IMSI, MSISDN is the other processor here that is handed the kpiAnonymousFilter.
        val msisdnIndicatorProcessor = MsisdnSimProcessor(msisdnIndicatorExtractors, MsisdnIndicatorValidator(), kpiAnonymousFilter)

        // The reflection extractor for default subscription ids is always built, with
        // uninitializedSim rather than helperForClass. So, unlike the per-SIM lists, it never
        // depends on the factory returning a helper.
        val defaultVoiceSubscriptionIdProcessor = DefaultVoiceSubscriptionIdSimProcessor(
            getDefaultSubscriptionIdExtractorsList(
                DefaultVoiceSubscriptionIdSimExtractor(context),
                DefaultVoiceSubscriptionIdSimReflectionExtractor(context, uninitializedSim)
            ),
            DefaultVoiceSubscriptionIdIndicatorValidator()
        )
        // Same pattern as the voice processor: main and reflection extractors go through
        // getDefaultSubscriptionIdExtractorsList, so on API below 24 only the reflection one is
        // kept.
        val defaultDataSubscriptionIdProcessor = DefaultDataSubscriptionIdSimProcessor(
            getDefaultSubscriptionIdExtractorsList(
                DefaultDataSubscriptionIdSimExtractor(context),
                DefaultDataSubscriptionIdSimReflectionExtractor(context, uninitializedSim)
            ),
            DefaultDataSubscriptionIdIndicatorValidator()
        )
        // Same pattern again for SMS; the three default-subscription processors each own separate
        // extractor instances but share the uninitializedSim helper.
        val defaultSmsSubscriptionIdProcessor = DefaultSmsSubscriptionIdSimProcessor(
            getDefaultSubscriptionIdExtractorsList(
                DefaultSmsSubscriptionIdSimExtractor(context),
                DefaultSmsSubscriptionIdSimReflectionExtractor(context, uninitializedSim)
            ),
            DefaultSmsSubscriptionIdIndicatorValidator()
        )
        // The phone-count list ignores simCount and depends only on API level 23 and on whether
        // helperForClass was available.
        val phoneCountIndicatorProcessor = PhoneCountSimProcessor(
            getPhoneCountExtractorsList(
                PhoneCountSimExtractor(context),
                if (helperForClass != null) PhoneCountReflectionExtractor(context, helperForClass) else null
            ),
            PhoneCountIndicatorValidator()
        )

        // Build result
        simSourceExtractor = TelephonyManagerWrapperSimSourceExtractor(
            subscriptionIdIndicatorProcessor,
            slotIndexIndicatorProcessor,
            simStatusIndicatorProcessor,
            imsiIndicatorProcessor,
            operatorNameIndicatorProcessor,
            mccIndicatorProcessor,
            mncIndicatorProcessor,
            msisdnIndicatorProcessor,
            defaultVoiceSubscriptionIdProcessor,
            defaultDataSubscriptionIdProcessor,
            defaultSmsSubscriptionIdProcessor,
            phoneCountIndicatorProcessor
        )
    }

    /**
     * Helper method to retrieve list of [IndicatorExtractor]
     * related to current OS.
     *
     *
     * Depending of current OS, only one or both [IndicatorExtractor]
     * should be used.
     *
     * @param pSimCount                      how many SIM we have to handle
     * @param pIndicatorExtractor            main [IndicatorExtractor]
     * @param pIndicatorReflectionExtractor optional [IndicatorExtractor]
     *
     * @return list of [IndicatorExtractor] to use
     */
    private fun <T> getExtractorsList(
        pSimCount: Int, pIndicatorExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>,
        pIndicatorReflectionExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>?
    ): List<IndicatorExtractor<TelephonyManagerWrapper, T>> {

        // Worked cases: simCount 2 on API 25 with a helper gives [main, reflection]. On API 22 it
        // gives [reflection], and on API 29 it gives [main]. With simCount 1 (or 0 or negative) it
        // gives [main] on any API.
        if (pSimCount > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // LOLLIPOP is 21, N is 24 and P is 28, so this branch covers API 21 to 23. It
                // returns a single-element list, and the main extractor is used only when no
                // reflection extractor was built.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    // API 21-23 : use only the reflection extractor when available
                    return if (pIndicatorReflectionExtractor != null) listOf(pIndicatorReflectionExtractor) else listOf(pIndicatorExtractor)

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // API 24-27: try the main extractor first,
                    //            then the reflection extractor if available
                    val ret = ArrayList<IndicatorExtractor<TelephonyManagerWrapper, T>>()
                    // The main extractor is added first, so the list order puts it ahead of the
                    // reflection extractor for API 24 to 27.
                    ret.add(pIndicatorExtractor)
                    if (pIndicatorReflectionExtractor != null) {
                        ret.add(pIndicatorReflectionExtractor)
                    }
                    // Returns the mutable ArrayList typed as a read-only List. The caller receives
                    // one element when the reflection extractor is null and two otherwise.
                    return ret
                }
                // else: API 28+
                // we just use only the extractor that gets the real info (no reflection)
            }
        }
        // we just use the TelephonyManager extractor in other cases
        return listOf(pIndicatorExtractor)
    }

    /**
     * Same as getExtractorsList(...), but a version without SIM count
     *
     */
    private fun <T> getPhoneCountExtractorsList(
        pIndicatorExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>,
        pIndicatorReflectionExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>?
    ): List<IndicatorExtractor<TelephonyManagerWrapper, T>> {

        // M is 23. On API 23 and above the list is [main, reflection] when a helper exists, or
        // [main] alone when it does not. Example: API 22 with a helper gives [reflection], and API
        // 22 without one gives [main].
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // for API 23+: main extractor first, then reflection extractor if available
            val ret = ArrayList<IndicatorExtractor<TelephonyManagerWrapper, T>>()
            // The main extractor comes first here as in getExtractorsList. The threshold differs
            // (23 here, 24 to 27 there), and there is no upper API bound, so API 28 and above
            // still get both extractors.
            ret.add(pIndicatorExtractor)
            if (pIndicatorReflectionExtractor != null) {
                ret.add(pIndicatorReflectionExtractor)
            }
            ret

        } else {

            // below API 23: reflection extractor when available, main extractor otherwise
            if (pIndicatorReflectionExtractor != null) listOf(pIndicatorReflectionExtractor) else listOf<IndicatorExtractor<TelephonyManagerWrapper, T>>(pIndicatorExtractor)
        }

    }

    /**
     * Same as getExtractorsList(...), but a version without SIM count
     *
     */
    private fun <T> getDefaultSubscriptionIdExtractorsList(
        pIndicatorExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>,
        pIndicatorReflectionExtractor: IndicatorExtractor<TelephonyManagerWrapper, T>
    ): List<IndicatorExtractor<TelephonyManagerWrapper, T>> {

        // N is 24. On API 24 and above the list is [main, reflection]. Below that it is
        // [reflection] only, so the main default-subscription extractor is never included before
        // API 24.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for API 24+: main extractor first, then reflection extractor
            val ret = ArrayList<IndicatorExtractor<TelephonyManagerWrapper, T>>()
            // Both extractors are added unconditionally because the reflection parameter is
            // non-null in this helper, so this branch always yields two elements.
            ret.add(pIndicatorExtractor)
            ret.add(pIndicatorReflectionExtractor)
            ret

        } else {

            // below API 24: only the reflection extractor
            listOf(pIndicatorReflectionExtractor)
        }

    }

}
