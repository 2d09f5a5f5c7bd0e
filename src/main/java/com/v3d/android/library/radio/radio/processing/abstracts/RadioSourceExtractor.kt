/*
 * Collects one optional KPI processor per cellular measurement for a source of type T, registers
 * each with the SourceExtractor base, and exposes each processor's output through a nullable
 * getter. Processors come from the primary constructor, where every slot defaults to null, or from
 * the secondary constructor, which fills only the operator, MCC, MNC and 5G slots and leaves every
 * 2G/3G/4G slot null. Its explicit cidRadioProcessor = null names a parameter only the primary
 * constructor has, so the delegation must resolve there instead of back to the secondary
 * constructor. The init block then registers every slot in a fixed order, and each getter reads
 * its processor's value whenever it is accessed.
 */
package com.v3d.android.library.radio.radio.processing.abstracts

import com.v3d.android.library.core.provider.extractor.abstracts.SourceExtractor
import com.v3d.android.library.radio.radio.model.Band

/**
 * Abstract model of source extractor for radio
 */
abstract class RadioSourceExtractor<T>(
        private val operatorNameRadioProcessor: RadioKpiProcessor<T, CharSequence?, String?>? = null,
        private val mccRadioProcessor: RadioKpiProcessor<T, *, String?>? = null,
        private val mncRadioProcessor: RadioKpiProcessor<T, *, String?>? = null,

        // 2G / 3G / 4G
        private val cidRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val lacRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val tacRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val rssiDbmRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,

        // 3G
        private val pscRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val rncRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,

        // 4G only
        private val servedSignalRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val servedQualityRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val cqiRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val snrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val pciRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val eNodeBRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val cid4GRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val timingAdvanceRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val earfcnRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val bandwidthRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val distanceFromCellRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val bandRadioProcessor: RadioKpiProcessor<T, Int?, Band?>? = null,

        // 5G only
        private val nrCiRadioProcessor: RadioKpiProcessor<T, Long?, Long?>? = null,
        private val nrTacRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrSsRsrpRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrSsRsrqRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrSsSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrCsiRsrpRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrCsiRsrqRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrCsiSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrPciSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null,
        private val nrArfcnSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>? = null

)
    : SourceExtractor<RadioKpiProcessor<T, *, *>, T>() {

    /**
     * Convenient constructor with a reduced list of parameters
     */
    constructor(
            operatorNameRadioProcessor: RadioKpiProcessor<T, CharSequence?, String?>?,
            mccRadioProcessor: RadioKpiProcessor<T, *, String?>?,
            mncRadioProcessor: RadioKpiProcessor<T, *, String?>?,

            // 5G only
            nrCiRadioProcessor: RadioKpiProcessor<T, Long?, Long?>?,
            nrTacRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrPciSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrArfcnSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrCsiRsrpRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrCsiRsrqRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrCsiSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrSsRsrpRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrSsRsrqRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?,
            nrSsSinrRadioProcessor: RadioKpiProcessor<T, Int?, Int?>?
    )
            : this(
            operatorNameRadioProcessor,
            mccRadioProcessor,
            mncRadioProcessor,
            cidRadioProcessor = null,
            nrCiRadioProcessor = nrCiRadioProcessor,
            nrTacRadioProcessor = nrTacRadioProcessor,
            nrSsRsrpRadioProcessor = nrSsRsrpRadioProcessor,
            nrSsRsrqRadioProcessor = nrSsRsrqRadioProcessor,
            nrSsSinrRadioProcessor = nrSsSinrRadioProcessor,
            nrCsiRsrpRadioProcessor = nrCsiRsrpRadioProcessor,
            nrCsiRsrqRadioProcessor = nrCsiRsrqRadioProcessor,
            nrCsiSinrRadioProcessor = nrCsiSinrRadioProcessor,
            nrPciSinrRadioProcessor = nrPciSinrRadioProcessor,
            nrArfcnSinrRadioProcessor = nrArfcnSinrRadioProcessor
    )

    // Runs after either constructor has bound its arguments. Each slot is passed to add, null ones
    // included, and the group order here sets the order in which the base class receives
    // processors. Reordering these calls changes that registration order.
    init {
        // 2G / 3G / 4G / 5G
        add(operatorNameRadioProcessor)
        // The mcc and mnc processors have a star-projected input type, so only their String?
        // output type is fixed by this class.
        add(mccRadioProcessor)
        add(mncRadioProcessor)

        // 2G / 3G / 4G
        add(cidRadioProcessor)
        // When the secondary constructor is used, this slot and every other 2G/3G/4G slot are
        // null. For example, cid then reads null whatever the source holds.
        add(lacRadioProcessor)
        add(tacRadioProcessor)
        add(rssiDbmRadioProcessor)

        // 3G
        add(pscRadioProcessor)
        // Both 3G slots are typed Int? in and Int? out, like most numeric slots.
        add(rncRadioProcessor)

        // 4G
        add(servedSignalRadioProcessor)
        // The 4G group runs through bandRadioProcessor. All of its slots are Int? to Int? except
        // the band slot, whose output type is Band?.
        add(servedQualityRadioProcessor)
        add(cqiRadioProcessor)
        add(snrRadioProcessor)
        add(pciRadioProcessor)
        add(eNodeBRadioProcessor)
        add(cid4GRadioProcessor)
        add(timingAdvanceRadioProcessor)
        add(earfcnRadioProcessor)
        add(bandwidthRadioProcessor)
        add(distanceFromCellRadioProcessor)
        // Last of the 4G group; the 5G slots follow, starting with the only slot whose input and
        // output are Long?.
        add(bandRadioProcessor)

        // 5G
        add(nrCiRadioProcessor)
        // The remaining 5G slots use Int? for both input and output.
        add(nrTacRadioProcessor)
        add(nrSsRsrpRadioProcessor)
        add(nrSsRsrqRadioProcessor)
        add(nrSsSinrRadioProcessor)
        add(nrCsiRsrpRadioProcessor)
        add(nrCsiRsrqRadioProcessor)
        add(nrCsiSinrRadioProcessor)
        add(nrPciSinrRadioProcessor)
        // Final registration. Any new processor slot needs its own add call here, or the base
        // class never receives it.
        add(nrArfcnSinrRadioProcessor)
    }

    // Getter for 2G / 3G / 4G / 5G
    val operatorName : String? get() = operatorNameRadioProcessor?.value
    // Like operatorName, each getter re-reads its processor's value on every access and caches
    // nothing. It returns null when the slot was never supplied, and otherwise returns whatever
    // the processor holds at that moment.
    val mcc : String? get() = mccRadioProcessor?.value
    val mnc : String? get() = mncRadioProcessor?.value

    // Getter for 2G / 3G / 4G
    val cid : Int? get() = cidRadioProcessor?.value
    // lac and tac come from separate slots, so each one is null unless its own processor was
    // supplied.
    val lac : Int? get() = lacRadioProcessor?.value
    val tac : Int? get() = tacRadioProcessor?.value
    val rssiDbm : Int? get() = rssiDbmRadioProcessor?.value

    // Getter for 3G
    val psc : Int? get() = pscRadioProcessor?.value
    // rnc is null for any instance built through the secondary constructor.
    val rnc : Int? get() = rncRadioProcessor?.value

    // Getter for 4G
    val servedSignal : Int? get() = servedSignalRadioProcessor?.value
    // servedSignal and servedQuality come from their own processors and are not derived from
    // rssiDbm or snr.
    val servedQuality : Int? get() = servedQualityRadioProcessor?.value
    val cqi : Int? get() = cqiRadioProcessor?.value
    val snr : Int? get() = snrRadioProcessor?.value
    val pci : Int? get() = pciRadioProcessor?.value
    val eNodeB : Int? get() = eNodeBRadioProcessor?.value
    val cid4G : Int? get() = cid4GRadioProcessor?.value
    val timingAdvance : Int? get() = timingAdvanceRadioProcessor?.value
    val earfcn : Int? get() = earfcnRadioProcessor?.value
    // band is typed Band? because bandRadioProcessor's output type parameter is Band?.
    val band : Band? get() = bandRadioProcessor?.value
    val bandwidth : Int? get() = bandwidthRadioProcessor?.value
    val distanceFromCell : Int? get() = distanceFromCellRadioProcessor?.value

    // Getter for 5G
    val nrCi : Long? get() = nrCiRadioProcessor?.value
    // nrTac is separate from tac, so a 5G-only instance can report nrTac while tac stays null.
    val nrTac : Int? get() = nrTacRadioProcessor?.value
    val nrSsRsrp : Int? get() = nrSsRsrpRadioProcessor?.value
    val nrSsRsrq : Int? get() = nrSsRsrqRadioProcessor?.value
    val nrSsSinr : Int? get() = nrSsSinrRadioProcessor?.value
    val nrCsiRsrp : Int? get() = nrCsiRsrpRadioProcessor?.value
    val nrCsiRsrq : Int? get() = nrCsiRsrqRadioProcessor?.value
    val nrCsiSinr : Int? get() = nrCsiSinrRadioProcessor?.value
    // nrPci reads from the slot named nrPciSinrRadioProcessor, which both constructors fill under
    // that name.
    val nrPci : Int? get() = nrPciSinrRadioProcessor?.value
    // nrArfcn likewise reads from nrArfcnSinrRadioProcessor.
    val nrArfcn : Int? get() = nrArfcnSinrRadioProcessor?.value

}
