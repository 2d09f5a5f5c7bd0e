/*
 * Builds one CellInformation record from a CellInfoSource by choosing the radio technology from
 * the runtime type of its CellInfo. The matching extractor first runs each of its processors over
 * that cell. Its extracted values are then copied onto a CellInformation.Builder. For LTE and NR
 * cells, NR signal values from the source's SignalStrength are added after the cell fields. The
 * network type and a service-state operator name are applied last, and only when the cell-derived
 * values allow it.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.os.Build
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.ServiceState
import android.telephony.SignalStrength

import androidx.annotation.RequiresApi

import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.Generation
import com.v3d.android.library.radio.radio.processing.abstracts.Processor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.ServiceStateRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.SignalStrengthNrRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.sources.CellInfoSource

import java.util.concurrent.TimeUnit

/**
 * The extractors are held as fields and reused on every call, so each call reads values that the
 * extractor's processors produced during that same call.
 */
class CellInfoSourceProcessor  constructor(private val cellInfoGsmSourceExtractor: CellInfoGsmRadioSourceExtractor,
                                              private val cellInfoWcdmaSourceExtractor: CellInfoWcdmaRadioSourceExtractor,
                                              private val cellInfoTdscdmaSourceExtractor: CellInfoTdscdmaRadioSourceExtractor,
                                              private val cellInfoLteSourceExtractor: CellInfoLteRadioSourceExtractor,
                                              private val cellInfoNrRadioSourceExtractor: CellInfoNrRadioSourceExtractor,
                                              private val signalStrengthNrRadioSourceExtractor: SignalStrengthNrRadioSourceExtractor,
                                              private val serviceStateRadioSourceExtractor: ServiceStateRadioSourceExtractor) : Processor<CellInfoSource>() {

    /**
     * Synchronized because the shared extractors are run and then read in two steps; interleaved
     * calls could mix one cell's values into another's record.
     */
    @Synchronized
    override fun getCellInformation(source: CellInfoSource): CellInformation {
        val builder = CellInformation.Builder(source.source)

        val cellInfo = source.cellInfo

        // The SDK check comes before the `is` test so that type checks against classes missing on
        // older releases, such as CellInfoNr and CellInfoTdscdma below Q, are never evaluated. A
        // cell matching no branch gets only the network type and operator name steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo is CellInfoGsm) {
            buildGsm(builder, cellInfo)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo is CellInfoWcdma) {
            buildWcdma(builder, cellInfo)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma) {
            buildTdscdma(builder, cellInfo)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfo is CellInfoLte) {
            buildLte(builder, cellInfo)
            // NR signal strength is also read for LTE cells, so an LTE record can carry NR SS
            // values taken from the SignalStrength.
            buildNrSignalStrength(builder, source.signalStrength)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr) {
            buildNr(builder, cellInfo)
            // Runs after buildNr, so any non-null SS RSRP, RSRQ or SINR from the SignalStrength
            // replaces the value that buildNr set from the cell info.
            buildNrSignalStrength(builder, source.signalStrength)
        }
        // The network type is kept only when its generation matches the technology just set. For
        // example, an LTE cell (4G) with a network type of another generation leaves the network
        // type unset.
        if (builder.generation == source.networkType.generation) {
            builder.setNetworkType(source.networkType)
        }
        val operatorAlphaLong = builder.operatorAlphaLong
        // The service state is used as a fallback only when no operator long name was set, or it
        // is blank. Whitespace-only names count as blank.
        if (operatorAlphaLong == null || operatorAlphaLong.isBlank()) {
            buildOperatorName(builder, source.serviceState)
        }
        return builder.build()
    }



    /**
     * Runs every GSM processor over the cell, then copies the extractor's 2G fields and its KPI
     * count onto the builder.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun buildGsm(builder: CellInformation.Builder, cellInfoGsm: CellInfoGsm) {
        for (processor in cellInfoGsmSourceExtractor.processors) {
            processor.process(cellInfoGsm)
        }
        builder
                .setTimestamp(getTimestampMillisFrocellInfo(cellInfoGsm) )
                .setRegistered(cellInfoGsm.isRegistered)
                .setTechnology(Generation.GENERATION_2G)
                .setOperatorName(cellInfoGsmSourceExtractor.operatorName)
                .setMcc(cellInfoGsmSourceExtractor.mcc)
                .setMnc(cellInfoGsmSourceExtractor.mnc)
                .setCid(cellInfoGsmSourceExtractor.cid)
                .setLac(cellInfoGsmSourceExtractor.lac)
                .setRssiDbm(cellInfoGsmSourceExtractor.rssiDbm)
                .setServedSignal(cellInfoGsmSourceExtractor.servedSignal)
                .setTimingAdvance(cellInfoGsmSourceExtractor.timingAdvance)
                .setAvailableKPIs(cellInfoGsmSourceExtractor.countAvailableKPIs())
    }




    /**
     * Same pattern as GSM, adding the 3G-specific PSC, RNC and served quality fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun buildWcdma(builder: CellInformation.Builder, cellInfoWcdma: CellInfoWcdma) {
        for (processor in cellInfoWcdmaSourceExtractor.processors) {
            processor.process(cellInfoWcdma)
        }
        builder
                .setRegistered(cellInfoWcdma.isRegistered)
                .setTimestamp(getTimestampMillisFrocellInfo(cellInfoWcdma))
                .setTechnology(Generation.GENERATION_3G)
                .setOperatorName(cellInfoWcdmaSourceExtractor.operatorName)
                .setMcc(cellInfoWcdmaSourceExtractor.mcc)
                .setMnc(cellInfoWcdmaSourceExtractor.mnc)
                .setCid(cellInfoWcdmaSourceExtractor.cid)
                .setLac(cellInfoWcdmaSourceExtractor.lac)
                .setRssiDbm(cellInfoWcdmaSourceExtractor.rssiDbm)
                .setPsc(cellInfoWcdmaSourceExtractor.psc)
                .setRnc(cellInfoWcdmaSourceExtractor.rnc)
                .setServedSignal(cellInfoWcdmaSourceExtractor.servedSignal)
                .setServedQuality(cellInfoWcdmaSourceExtractor.servedQuality)
                .setAvailableKPIs(cellInfoWcdmaSourceExtractor.countAvailableKPIs())
    }




    /**
     * Only the registration flag, timestamp and 3G technology are set. Operator, identity and
     * signal fields stay as the builder holds them, so the operator-name fallback may apply.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private fun buildTdscdma(builder: CellInformation.Builder, cellInfoTdscdma: CellInfoTdscdma) {
        for (processor in cellInfoTdscdmaSourceExtractor.processors) {
            processor.process(cellInfoTdscdma)
        }
        builder
                .setRegistered(cellInfoTdscdma.isRegistered)
                .setTimestamp(getTimestampMillisFrocellInfo(cellInfoTdscdma) )
                .setTechnology(Generation.GENERATION_3G)
    }




    /**
     * Copies the LTE identity, signal, timing advance, channel and band fields. The distance from
     * the cell is taken from the extractor as already computed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun buildLte(builder: CellInformation.Builder, cellInfoLte: CellInfoLte) {
        for (processor in cellInfoLteSourceExtractor.processors) {
            processor.process(cellInfoLte)
        }
        builder
                .setTimestamp(getTimestampMillisFrocellInfo(cellInfoLte) )
                .setRegistered(cellInfoLte.isRegistered)
                .setTechnology(Generation.GENERATION_4G)
                .setOperatorName(cellInfoLteSourceExtractor.operatorName)
                .setMcc(cellInfoLteSourceExtractor.mcc)
                .setMnc(cellInfoLteSourceExtractor.mnc)
                .setCid(cellInfoLteSourceExtractor.cid)
                .setTac(cellInfoLteSourceExtractor.tac)
                .setRssiDbm(cellInfoLteSourceExtractor.rssiDbm)
                .setServedSignal(cellInfoLteSourceExtractor.servedSignal)
                .setServedQuality(cellInfoLteSourceExtractor.servedQuality)
                .setCqi(cellInfoLteSourceExtractor.cqi)
                .setSnr(cellInfoLteSourceExtractor.snr)
                .setPci(cellInfoLteSourceExtractor.pci)
                .setENodeB(cellInfoLteSourceExtractor.eNodeB)
                .setCid4G(cellInfoLteSourceExtractor.cid4G)
                .setTimingAdvance(cellInfoLteSourceExtractor.timingAdvance)
                .setEarfcn(cellInfoLteSourceExtractor.earfcn)
                .setBand(cellInfoLteSourceExtractor.band)
                .setBandwidth(cellInfoLteSourceExtractor.bandwidth)
                .setDistanceFromCell(cellInfoLteSourceExtractor.distanceFromCell)
                .setAvailableKPIs(cellInfoLteSourceExtractor.countAvailableKPIs())
    }

    /**
     * The SignalStrength may be null and is passed to the processors as is. Each NR SS value is
     * converted with toInt() and written only when non-null, so a missing value never clears one
     * already set.
     */
    private fun buildNrSignalStrength(builder: CellInformation.Builder, signalStrength: SignalStrength?) {
        for (processor in signalStrengthNrRadioSourceExtractor.processors) {
            processor.process(signalStrength)
        }
        signalStrengthNrRadioSourceExtractor.nrSsRsrp?.let { builder.setNrSsRsrp(it.toInt()) }
        signalStrengthNrRadioSourceExtractor.nrSsRsrq?.let { builder.setNrSsRsrq(it.toInt()) }
        signalStrengthNrRadioSourceExtractor.nrSsSinr?.let { builder.setNrSsSinr(it.toInt()) }
    }

    /**
     * Registration is not set here, unlike the other technologies. Both CSI and SS NR metrics come
     * from the cell info.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private fun buildNr(builder: CellInformation.Builder, cellInfoNr: CellInfoNr) {
        for (processor in cellInfoNrRadioSourceExtractor.processors) {
            processor.process(cellInfoNr)
        }
        builder.setTimestamp(getTimestampMillisFrocellInfo(cellInfoNr) )
                .setTechnology(Generation.GENERATION_5G)
                .setOperatorName(cellInfoNrRadioSourceExtractor.operatorName)
                .setMcc(cellInfoNrRadioSourceExtractor.mcc)
                .setMnc(cellInfoNrRadioSourceExtractor.mnc)
                .setNrCi(cellInfoNrRadioSourceExtractor.nrCi)
                .setNrTac(cellInfoNrRadioSourceExtractor.nrTac)
                .setNrCsiRsrp(cellInfoNrRadioSourceExtractor.nrCsiRsrp)
                .setNrCsiRsrq(cellInfoNrRadioSourceExtractor.nrCsiRsrq)
                .setNrCsiSinr(cellInfoNrRadioSourceExtractor.nrCsiSinr)
                .setNrSsRsrp(cellInfoNrRadioSourceExtractor.nrSsRsrp)
                .setNrSsRsrq(cellInfoNrRadioSourceExtractor.nrSsRsrq)
                .setNrSsSinr(cellInfoNrRadioSourceExtractor.nrSsSinr)
                .setNrPci(cellInfoNrRadioSourceExtractor.nrPci)
                .setNrArfcn(cellInfoNrRadioSourceExtractor.nrArfcn)
    }

    /**
     * Sets the operator name from the service-state extractor after its processors have run,
     * replacing whatever name the builder held.
     */
    private fun buildOperatorName(builder: CellInformation.Builder, serviceState: ServiceState?) {
        for (processor in serviceStateRadioSourceExtractor.processors) {
            processor.process(serviceState)
        }
        builder.setOperatorName(serviceStateRadioSourceExtractor.operatorName)
    }

    /**
     * Gets the number of milliseconds for this cell info since January 1, 1970,
     * adjusted to the current time. This takes into account the amount of time that has elapsed since this
     * cell info.
     * This is adjusted in order to match the currentTimeMillis timestamp.
     *
     * @param cellInfo the input cell info
     * @return the adjusted timestamp
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun getTimestampMillisFrocellInfo(cellInfo: CellInfo): Long {
        // CellInfo.timeStamp is in nanoseconds since boot, the same base as elapsedRealtimeNanos.
        // The age of the sample is therefore measured on the boot clock and converted to
        // wall-clock time. Example: now 10,000,000,000 ns, timeStamp 7,500,000,000 ns gives 2,500
        // ms, so the result is currentTimeMillis() minus 2,500.
        val now = SystemClock.elapsedRealtimeNanos()
        val elapsed = TimeUnit.NANOSECONDS.toMillis(now - cellInfo.timeStamp)
        return System.currentTimeMillis() - elapsed
    }

}
