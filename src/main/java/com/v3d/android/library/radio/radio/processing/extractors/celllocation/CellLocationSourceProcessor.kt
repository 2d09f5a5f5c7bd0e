/*
 * Builds a CellInformation for the registered cell described by a CellLocationSource by driving a
 * set of injected RadioSourceExtractor objects. getCellInformation first fills the operator fields
 * from the network operator and service state. Then, only when the location is a GsmCellLocation,
 * it picks a build path from the network generation. Every path runs an extractor's processors on
 * the raw Android object and then reads the values left on that extractor, so the processing loop
 * must come before the getters. Because results are held on the injected extractors, concurrent
 * calls on one instance would share them.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation

import android.telephony.SignalStrength
import android.telephony.gsm.GsmCellLocation
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.Generation
import com.v3d.android.library.radio.radio.processing.abstracts.Processor
import com.v3d.android.library.radio.radio.processing.sources.CellLocationSource

/**
 * Takes one extractor per source kind and generation; the GSM, WCDMA and LTE location extractors
 * are all fed a GsmCellLocation, and the NR extractor reads only SignalStrength.
 */
class CellLocationSourceProcessor(
    private val cellLocationGsmSourceExtractor: CellLocationGsmRadioSourceExtractor,
    private val cellLocationWcdmaSourceExtractor: CellLocationWcdmaRadioSourceExtractor,
    private val cellLocationLteSourceExtractor: CellLocationLteRadioSourceExtractor,
    private val signalStrengthGsmSourceExtractor: SignalStrengthGsmRadioSourceExtractor,
    private val signalStrengthWcdmaSourceExtractor: SignalStrengthWcdmaRadioSourceExtractor,
    private val signalStrengthLteSourceExtractor: SignalStrengthLteRadioSourceExtractor,
    private val signalStrengthNrRadioSourceExtractor: SignalStrengthNrRadioSourceExtractor,
    private val telephonyManagerSourceExtractor: TelephonyManagerRadioSourceExtractor,
    private val serviceStateRadioSourceExtractor: ServiceStateRadioSourceExtractor
): Processor<CellLocationSource>() {

    override fun getCellInformation(source: CellLocationSource): CellInformation {
        // Every result is marked registered and carries whatever getSource returns, before any
        // extractor runs.
        val builder = CellInformation.Builder(source.getSource()).setRegistered(true)
        val telephonyManager = source.getNetworkOperator()
        // These processors write into the extractor, so mcc and mnc are read below only after the
        // loop ends.
        telephonyManagerSourceExtractor.processors.forEach {
            it.process(telephonyManager)
        }
        // Technology comes from the same network generation value that later selects the build
        // branch.
        builder.setMcc(telephonyManagerSourceExtractor.mcc)
            .setMnc(telephonyManagerSourceExtractor.mnc)
            .setTechnology(source.getNetworkGeneration())

        val serviceState = source.getServiceState()
        serviceStateRadioSourceExtractor.processors.forEach {
            it.process(serviceState)
        }
        // The operator name is set for every source, even when no cell-specific branch runs below.
        builder.setOperatorName(serviceStateRadioSourceExtractor.operatorName)

        // Only a GsmCellLocation leads to cell and signal fields; any other type, null included,
        // leaves just the registration flag and operator data set above.
        when(val cellLocation = source.getCellLocation()) {
            is GsmCellLocation -> {
                // Signal strength is requested only inside this branch, so other location types
                // never fetch it.
                val signalStrength = source.getSignalStrength()
                when (source.getNetworkGeneration()) {
                    Generation.GENERATION_2G -> buildGsm(builder, cellLocation, signalStrength)
                    // Example: a 3G generation routes here, adding WCDMA fields such as psc and
                    // rnc, while a generation other than 2G, 3G or 4G falls to the empty else and
                    // adds nothing.
                    Generation.GENERATION_3G -> buildCdma(builder, cellLocation, signalStrength)
                    Generation.GENERATION_4G -> {
                        buildLte(builder, cellLocation, signalStrength)
                        // buildNr runs after buildLte on the same SignalStrength, so for a 4G cell
                        // its setTimestamp call is the last one made.
                        buildNr(builder, signalStrength)
                    }
                    else -> {}
                }
            }
        }
        // build is reached on every path, so an unmatched location or generation still yields a
        // CellInformation.
        return builder.build()
    }

    /**
     * Runs the GSM location processors and then the GSM signal processors, and copies cid, lac,
     * rssiDbm and servedSignal into the builder with the current epoch time in milliseconds.
     */
    private fun buildGsm(
        builder: CellInformation.Builder,
        gsmCellLocation: GsmCellLocation,
        signalStrength: SignalStrength
    ) {
        cellLocationGsmSourceExtractor.processors.forEach {
            it.process(gsmCellLocation)
        }
        signalStrengthGsmSourceExtractor.processors.forEach {
            it.process(signalStrength)
        }
        builder.setTimestamp(System.currentTimeMillis())
            .setCid(cellLocationGsmSourceExtractor.cid)
            .setLac(cellLocationGsmSourceExtractor.lac)
            .setRssiDbm(signalStrengthGsmSourceExtractor.rssiDbm)
            .setServedSignal(signalStrengthGsmSourceExtractor.servedSignal)
    }

    /**
     * Feeds the GsmCellLocation and signal strength to the WCDMA extractors, adding psc, rnc and
     * servedQuality to the fields the 2G path sets.
     */
    private fun buildCdma(
        builder: CellInformation.Builder,
        gsmCellLocation: GsmCellLocation,
        signalStrength: SignalStrength
    ) {
        cellLocationWcdmaSourceExtractor.processors.forEach {
            it.process(gsmCellLocation)
        }
        signalStrengthWcdmaSourceExtractor.processors.forEach {
            it.process(signalStrength)
        }
        builder.setTimestamp(System.currentTimeMillis())
            .setCid(cellLocationWcdmaSourceExtractor.cid)
            .setLac(cellLocationWcdmaSourceExtractor.lac)
            .setPsc(cellLocationWcdmaSourceExtractor.psc)
            .setRnc(cellLocationWcdmaSourceExtractor.rnc)
            .setRssiDbm(signalStrengthWcdmaSourceExtractor.rssiDbm)
            .setServedSignal(signalStrengthWcdmaSourceExtractor.servedSignal)
            .setServedQuality(signalStrengthWcdmaSourceExtractor.servedQuality)
    }

    /**
     * Reads cid, tac, eNodeB and cid4G from the same GsmCellLocation, plus signal, quality, cqi
     * and snr from signal strength.
     */
    private fun buildLte(
        builder: CellInformation.Builder,
        gsmCellLocation: GsmCellLocation,
        signalStrength: SignalStrength
    ) {
        cellLocationLteSourceExtractor.processors.forEach {
            it.process(gsmCellLocation)
        }
        signalStrengthLteSourceExtractor.processors.forEach {
            it.process(signalStrength)
        }
        builder.setTimestamp(System.currentTimeMillis())
            .setCid(cellLocationLteSourceExtractor.cid)
            .setTac(cellLocationLteSourceExtractor.tac)
            .setENodeB(cellLocationLteSourceExtractor.eNodeB)
            .setCid4G(cellLocationLteSourceExtractor.cid4G)
            .setRssiDbm(signalStrengthLteSourceExtractor.rssiDbm)
            .setServedSignal(signalStrengthLteSourceExtractor.servedSignal)
            .setServedQuality(signalStrengthLteSourceExtractor.servedQuality)
            .setCqi(signalStrengthLteSourceExtractor.cqi)
            .setSnr(signalStrengthLteSourceExtractor.snr)
    }

    /**
     * Takes no location argument; only the NR signal extractor runs, and it fills the three NR SS
     * measures.
     */
    private fun buildNr(
        builder: CellInformation.Builder,
        signalStrength: SignalStrength
    ){
        signalStrengthNrRadioSourceExtractor.processors.forEach {
            it.process(signalStrength)
        }
        builder.setTimestamp(System.currentTimeMillis())
            .setNrSsRsrp(signalStrengthNrRadioSourceExtractor.nrSsRsrp)
            .setNrSsRsrq(signalStrengthNrRadioSourceExtractor.nrSsRsrq)
            .setNrSsSinr(signalStrengthNrRadioSourceExtractor.nrSsSinr)
    }
}
