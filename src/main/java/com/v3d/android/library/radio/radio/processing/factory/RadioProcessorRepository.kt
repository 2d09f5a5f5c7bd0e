/*
 * Builds, once per instance, the two radio source processors that read cell data: one fed from
 * CellInfo objects and one fed from CellLocation, SignalStrength, TelephonyManager and
 * service-state data. Each private getter assembles one per-technology source extractor out of
 * RadioKpiProcessor instances. Each processor pairs an indicator extractor (or a list of them), an
 * optional converter and a validator. The getters check Build.VERSION.SDK_INT and include only the
 * extractors suited to the running API level. Below a technology's minimum level a getter uses the
 * extractor's no-argument constructor, or passes null for a single indicator. The init block calls
 * every getter once, and the service-state and NR signal-strength extractors it creates are handed
 * to both processors.
 */
package com.v3d.android.library.radio.radio.processing.factory

import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength

import com.v3d.android.library.core.OpenForTesting
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.validators.AutoIntegerValidator
import com.v3d.android.library.core.reflection.ReflectionFactory
import com.v3d.android.library.radio.radio.model.Band
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.converters.abstracts.CharSequenceToStringConverter
import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMccConverter
import com.v3d.android.library.radio.radio.processing.converters.abstracts.RadioMncConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmCidConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmDistanceFromCellConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmRadioMccConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmRadioMncConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmRssiDbmConverter
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmServedSignalConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteCid4GConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteENodeBConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteRadioMccConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteRadioMncConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteServedQualityConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteServedSignalConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteSignalStrengthSnrConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.exceptions.LteCellInfoBandConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.exceptions.LteCellInfoDistanceFromCellConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.exceptions.LteCellInfoServedQualityConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.exceptions.LteCellInfoServedSignalConverter
import com.v3d.android.library.radio.radio.processing.converters.tdscdma.TdscdmaCidConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaCidConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaRadioMccConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaRadioMncConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaRncConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaRssiDbmConverter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaServedQualityConverter
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoGsmRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoLteRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoNrRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoSourceProcessor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoTdscdmaRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.CellInfoWcdmaRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmCidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmDistanceFromCellIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmLacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmMccIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmMccStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmMncIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmMncStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmOperatorAlphaLongIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmRssiDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmServedSignalIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm.CellInfoGsmTimingAdvanceIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteBandIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteBandwidthIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteCidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteCqiIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteCqiReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteDistanceFromCellIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteEarfcnIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteMccIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteMccStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteMncIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteMncStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteOperatorAlphaLongIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLtePciIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteRssiDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteServedQualityIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteServedQualityReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteServedSignalIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteSnrIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteSnrReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteTacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte.CellInfoLteTimingAdvanceIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrArfcnIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrCsiRsrpIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrCsiRsrqIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrCsiSinrIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrMccIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrMncIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrNciIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrOperatorAlphaLongIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrPciIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrSsRsrpIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrSsRsrqIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrSsSinrIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.nr.CellInfoNrTacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaAsuLevelIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaCidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaCpidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaLacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaLevelIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaMccStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaMncStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaOperatorAlphaLongIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaRscpIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.tdscdma.CellInfoTdscdmaUarfcnIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaCidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaEcnoIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaEcnoStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaLacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaMccIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaMccStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaMncIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaMncStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaOperatorAlphaLongIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaPscIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaRssiDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.wcdma.CellInfoWcdmaRssiDbmStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.CellLocationGsmRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.CellLocationLteRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.CellLocationSourceProcessor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.CellLocationWcdmaRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.ServiceStateRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.SignalStrengthGsmRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.SignalStrengthLteRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.SignalStrengthNrRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.SignalStrengthWcdmaRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.TelephonyManagerRadioSourceExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.CellLocationCidIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.CellLocationLacIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.OperatorNameIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.TelephonyManagerMccIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.TelephonyManagerMncIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.gsm.SignalStrengthGsmRssiDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteCqiReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteRssiDbmReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteServedQualityReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteServedSignalReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteSnrIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteSnrReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteRssiDbmTCTReflectionIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.nr.SignalStrengthNrRsrpExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.nr.SignalStrengthNrRsrqExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.nr.SignalStrengthNrSinrExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.CellLocationPscIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaServedQualityCdmaEcioIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaServedQualityWcdmaEcioIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.validators.AutoStringValidator
import com.v3d.android.library.radio.radio.processing.validators.BandValidator
import com.v3d.android.library.radio.radio.processing.validators.BandwidthValidator
import com.v3d.android.library.radio.radio.processing.validators.Cid4GValidator
import com.v3d.android.library.radio.radio.processing.validators.CidValidator
import com.v3d.android.library.radio.radio.processing.validators.CqiValidator
import com.v3d.android.library.radio.radio.processing.validators.DistanceFromCellValidator
import com.v3d.android.library.radio.radio.processing.validators.EarfcnValidator
import com.v3d.android.library.radio.radio.processing.validators.LacValidator
import com.v3d.android.library.radio.radio.processing.validators.PciValidator
import com.v3d.android.library.radio.radio.processing.validators.PscValidator
import com.v3d.android.library.radio.radio.processing.validators.RncValidator
import com.v3d.android.library.radio.radio.processing.validators.RsrpValidator
import com.v3d.android.library.radio.radio.processing.validators.RsrqValidator
import com.v3d.android.library.radio.radio.processing.validators.SnrValidator
import com.v3d.android.library.radio.radio.processing.validators.TacValidator
import com.v3d.android.library.radio.radio.processing.validators.TimingAdvanceValidator
import com.v3d.android.library.radio.radio.processing.validators.gsm.GsmRssiDbmValidator
import com.v3d.android.library.radio.radio.processing.validators.gsm.GsmServedSignalValidator
import com.v3d.android.library.radio.radio.processing.validators.lte.LteRssiDbmValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrCsiRsrpValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrCsiRsrqValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrCsiSinrValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrNciValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrNrarfcnValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrPciValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrSsRsrpValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrSsRsrqValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrSsSinrValidator
import com.v3d.android.library.radio.radio.processing.validators.nr.NrTacValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaAsuLevelValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaCidValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaCpidValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaDbmValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaLacValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaLevelValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaRscpValidator
import com.v3d.android.library.radio.radio.processing.validators.tdscdma.TdscdmaUarfcnValidator
import com.v3d.android.library.radio.radio.processing.validators.wcdma.WcdmaEcnoValidator
import com.v3d.android.library.radio.radio.processing.validators.wcdma.WcdmaServedQualityValidator

import java.util.Collections

/**
 * Create the RadioSourceProcessor to use depending on the Android Version.
 *
 * @param reflectionFactory [ReflectionFactory] used to construct reflection helpers
 */
@OpenForTesting
class RadioProcessorRepository(reflectionFactory: ReflectionFactory) {

    /**
     * Built in init from the GSM, WCDMA, TD-SCDMA, LTE and NR CellInfo extractors plus the shared
     * NR signal-strength and service-state extractors. The getters run only during construction,
     * so the API-level choices baked into this processor are fixed for the lifetime of the
     * repository instance.
     */
    val cellInfoSourceProcessor: CellInfoSourceProcessor

    /**
     * Declared nullable, although the init block shown here always assigns it a constructed
     * CellLocationSourceProcessor.
     */
    val cellLocationSourceProcessor: CellLocationSourceProcessor?

    init {

        // Shared by both processors
        val serviceStateRadioSourceExtractor = getServiceStateRadioSourceExtractor()

        // Each CellInfo getter checks SDK_INT internally. These calls therefore return
        // processor-filled extractors only on API levels the getter accepts, and bare extractors
        // otherwise, with no branching needed here.
        val cellInfoGsmSourceExtractor = getCellInfoGsmSourceExtractor()
        val cellInfoWcdmaSourceExtractor = getCellInfoWcdmaSourceExtractor()
        // Only the LTE CellInfo getter needs reflectionFactory. It uses it to build one helper for
        // CellSignalStrengthLte, which feeds the reflection-based served-quality, CQI and SNR
        // extractors.
        val cellInfoLteSourceExtractor = getCellInfoLteSourceExtractor(reflectionFactory)
        val cellInfoTdscdmaSourceExtractor = getCellInfoTdscdmaSourceExtractor()

        // Returns an empty CellInfoNrRadioSourceExtractor below API 29.
        val cellInfoNrSourceExtractor = getCellInfoNrSourceExtractor()

        // Shared by both processors
        val signalStrengthNrRadioSourceExtractor = getSignalStrengthNrRadioSourceExtractor()

        // The NR signal-strength and service-state instances passed here are the same objects
        // later passed to CellLocationSourceProcessor. They are built once above, not once per
        // processor.
        cellInfoSourceProcessor = CellInfoSourceProcessor(
                cellInfoGsmSourceExtractor,
                cellInfoWcdmaSourceExtractor,
                cellInfoTdscdmaSourceExtractor,
                cellInfoLteSourceExtractor,
                cellInfoNrSourceExtractor,
                signalStrengthNrRadioSourceExtractor,
                serviceStateRadioSourceExtractor
        )

        // The CellLocation extractors are built with no API-level checks, unlike the CellInfo
        // ones, so every device gets the same CID, LAC, PSC, RNC and eNodeB processors on this
        // side.
        val cellLocationGsmSourceExtractor = getCellLocationGsmSourceExtractor()
        val cellLocationWcdmaSourceExtractor = getCellLocationWcdmaSourceExtractor()
        val cellLocationLteSourceExtractor = getCellLocationLteSourceExtractor()

        // The WCDMA and LTE SignalStrength getters take reflectionFactory to obtain a helper over
        // android.telephony.SignalStrength. The GSM one needs no reflection and relies on
        // ExceptionExtractorFactory for its converter.
        val signalStrengthGsmSourceExtractor = getSignalStrengthGsmSourceExtractor()
        val signalStrengthWcdmaSourceExtractor = getSignalStrengthWcdmaSourceExtractor(reflectionFactory)
        val signalStrengthLteSourceExtractor = getSignalStrengthLteSourceExtractor(reflectionFactory)

        // Supplies MCC and MNC read through TelephonyManager, independent of any cell object.
        val telephonyManagerSourceExtractor = getTelephonyManagerSourceExtractor()

        // Receives the NR signal-strength and service-state extractors already given to
        // cellInfoSourceProcessor above, so both processors read those indicators through
        // identical processor chains.
        cellLocationSourceProcessor = CellLocationSourceProcessor(
                cellLocationGsmSourceExtractor,
                cellLocationWcdmaSourceExtractor,
                cellLocationLteSourceExtractor,
                signalStrengthGsmSourceExtractor,
                signalStrengthWcdmaSourceExtractor,
                signalStrengthLteSourceExtractor,
                signalStrengthNrRadioSourceExtractor,
                telephonyManagerSourceExtractor,
                serviceStateRadioSourceExtractor
        )

    }


    /**
     * Builds the GSM CellInfo extractor in four API tiers. Below 17 it is the no-argument
     * extractor. From 17 to 25, CID, LAC, RSSI and served signal are set while MCC, MNC, operator
     * name, timing advance and distance are null. From 26 timing advance and distance are added.
     * On 26 and 27, MCC and MNC come from non-string extractors through GsmRadioMccConverter and
     * GsmRadioMncConverter. From 28 they come from string extractors, and the operator long name
     * is added.
     */
    private fun getCellInfoGsmSourceExtractor(): CellInfoGsmRadioSourceExtractor {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // These are declared without initializers. Kotlin's definite-assignment check forces
            // every branch below to assign each of the five, which is why the else branches set
            // them to null explicitly. The star projection lets the MCC and MNC processors take
            // either a String or a non-string input.
            val mccRadioSourceProcessor: RadioKpiProcessor<CellInfoGsm, *, String?>?
            val mncRadioSourceProcessor: RadioKpiProcessor<CellInfoGsm, *, String?>?
            val alphaRadioSourceProcessor: RadioKpiProcessor<CellInfoGsm, CharSequence?, String?>?
            val tadvRadioSourceProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>?
            val distanceRadioSourceProcessor: RadioKpiProcessor<CellInfoGsm, Int?, Int?>?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Timing advance needs no conversion; the raw extracted value goes straight to
                // TimingAdvanceValidator.
                tadvRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoGsmTimingAdvanceIndicatorExtractor(),
                        TimingAdvanceValidator()
                )

                // Distance uses a three-step chain: the raw indicator is turned into a distance by
                // GsmDistanceFromCellConverter, and only then checked by
                // DistanceFromCellValidator.
                distanceRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoGsmDistanceFromCellIndicatorExtractor(),
                        GsmDistanceFromCellConverter(),
                        DistanceFromCellValidator()
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the MCC extractor already yields a String, so the two-argument
                    // form (extractor and validator, no converter) fits the String? output type.
                    mccRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoGsmMccStringIndicatorExtractor(),
                            AutoStringValidator()
                    )
                    mncRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoGsmMncStringIndicatorExtractor(),
                            AutoStringValidator()
                    )
                    // The operator long name arrives as a CharSequence.
                    // CharSequenceToStringConverter turns it into the String that
                    // AutoStringValidator and the String? output type expect, matching the
                    // CharSequence?-to-String? type declared above.
                    alphaRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoGsmOperatorAlphaLongIndicatorExtractor(),
                            CharSequenceToStringConverter(),
                            AutoStringValidator()
                    )
                } else {
                    // On API 26 and 27 the MCC is read through the non-string extractor.
                    // GsmRadioMccConverter produces the String before validation, which is what
                    // the star-projected declaration allows.
                    mccRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoGsmMccIndicatorExtractor(),
                            GsmRadioMccConverter(),
                            AutoStringValidator()
                    )
                    mncRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoGsmMncIndicatorExtractor(),
                            GsmRadioMncConverter(),
                            AutoStringValidator()
                    )
                    // No operator long name before API 28, so the extractor receives null in that
                    // position.
                    alphaRadioSourceProcessor = null
                }
            } else {
                // API 17 to 25: all five optional GSM indicators are null. Only the four
                // processors built unconditionally in the constructor call below are active.
                mccRadioSourceProcessor = null
                mncRadioSourceProcessor = null
                tadvRadioSourceProcessor = null
                distanceRadioSourceProcessor = null
                alphaRadioSourceProcessor = null
            }

            // The arguments are positional: alpha, MCC, MNC, CID, LAC, RSSI, served signal, timing
            // advance, distance. CID, LAC, RSSI and served signal are created inline with no
            // further version check, so every device at API 17 or above has them. CID and RSSI
            // carry GSM-specific converters.
            return CellInfoGsmRadioSourceExtractor(
                    alphaRadioSourceProcessor,
                    mccRadioSourceProcessor,
                    mncRadioSourceProcessor,
                    RadioKpiProcessor(
                            CellInfoGsmCidIndicatorExtractor(),
                            GsmCidConverter(),
                            CidValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoGsmLacIndicatorExtractor(),
                            LacValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoGsmRssiDbmIndicatorExtractor(),
                            GsmRssiDbmConverter(),
                            GsmRssiDbmValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoGsmServedSignalIndicatorExtractor(),
                            GsmServedSignalConverter(),
                            GsmServedSignalValidator()
                    ),
                    tadvRadioSourceProcessor,
                    distanceRadioSourceProcessor
            )
        } else {
            // Below API 17 the extractor is built without any processors.
            return CellInfoGsmRadioSourceExtractor()
        }
    }

    /**
     * Builds the WCDMA CellInfo extractor from API 18, otherwise an empty one. MCC, MNC and
     * operator name follow the same API 28 split as GSM. Here, though, MCC and MNC are set in both
     * branches and are never null once the API 18 branch is taken.
     */
    private fun getCellInfoWcdmaSourceExtractor(): CellInfoWcdmaRadioSourceExtractor {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // Unlike the GSM and LTE getters these two types are non-nullable, because both the
            // P-or-later branch and the earlier branch assign a processor. Only the operator-name
            // processor below can be null.
            val mccRadioSourceProcessor: RadioKpiProcessor<CellInfoWcdma, *, String?>
            val mncRadioSourceProcessor: RadioKpiProcessor<CellInfoWcdma, *, String?>
            val alphaRadioSourceProcessor: RadioKpiProcessor<CellInfoWcdma, CharSequence?, String?>?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the string MCC and MNC extractors need no converter; earlier levels
                // use WcdmaRadioMccConverter and WcdmaRadioMncConverter instead.
                mccRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoWcdmaMccStringIndicatorExtractor(),
                        AutoStringValidator()
                )
                mncRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoWcdmaMncStringIndicatorExtractor(),
                        AutoStringValidator()
                )
                alphaRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoWcdmaOperatorAlphaLongIndicatorExtractor(),
                        CharSequenceToStringConverter(),
                        AutoStringValidator()
                )
            } else {
                mccRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoWcdmaMccIndicatorExtractor(),
                        WcdmaRadioMccConverter(),
                        AutoStringValidator()
                )
                mncRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoWcdmaMncIndicatorExtractor(),
                        WcdmaRadioMncConverter(),
                        AutoStringValidator()
                )
                // The operator long name is absent before API 28.
                alphaRadioSourceProcessor = null
            }

            // One converter per extractor; the string extractor needs no conversion
            val rssiDbmIndicatorExtractors = listOf(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The string RSSI extractor is present only from API 30. Below that this
                        // slot holds null rather than disappearing, because listOf keeps null
                        // elements.
                        CellInfoWcdmaRssiDbmStringIndicatorExtractor()
                    } else null,
                    CellInfoWcdmaRssiDbmIndicatorExtractor()
            )
            // Pairs by position with the extractor list. Slot 0, the string extractor, gets no
            // converter, and slot 1, CellInfoWcdmaRssiDbmIndicatorExtractor, gets
            // WcdmaRssiDbmConverter. Both lists have length 2 on every API level, so the pairing
            // holds. On API 29 the extractor list is [null, numeric] and the numeric extractor
            // still lines up with WcdmaRssiDbmConverter. With listOfNotNull the numeric extractor
            // would move to slot 0 and pair with null.
            val rssiDbmConverters = listOf(null, WcdmaRssiDbmConverter())

            // There are two RSSI processors, in the sixth and ninth positions. Both are built from
            // the same extractor list, the same converter list and the same
            // ExceptionExtractorFactory validator getter, so they read the same source. The RNC
            // processor in the eighth position reuses the CID extractor, converted by
            // WcdmaRncConverter instead of WcdmaCidConverter.
            CellInfoWcdmaRadioSourceExtractor(
                    alphaRadioSourceProcessor,
                    mccRadioSourceProcessor,
                    mncRadioSourceProcessor,
                    RadioKpiProcessor(
                            CellInfoWcdmaCidIndicatorExtractor(),
                            WcdmaCidConverter(),
                            CidValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoWcdmaLacIndicatorExtractor(),
                            LacValidator()
                    ),
                    RadioKpiProcessor(
                            rssiDbmIndicatorExtractors,
                            rssiDbmConverters,
                            ExceptionExtractorFactory.getCellInfoWcdmaRssiDbmValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoWcdmaPscIndicatorExtractor(),
                            PscValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoWcdmaCidIndicatorExtractor(),
                            WcdmaRncConverter(),
                            RncValidator()
                    ),
                    RadioKpiProcessor(
                            rssiDbmIndicatorExtractors,
                            rssiDbmConverters,
                            ExceptionExtractorFactory.getCellInfoWcdmaRssiDbmValidator()
                    ),
                    RadioKpiProcessor(
                            listOf(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        // This Ec/No list also uses listOf, so it always has two
                                        // slots. On API 30 and above both extractors are present,
                                        // the numeric one first. On API 29 slot 0 is null and only
                                        // the string extractor is present. Below 29 both slots are
                                        // null. No converter list is passed, so the validator
                                        // receives the extracted values directly.
                                        CellInfoWcdmaEcnoIndicatorExtractor()
                                    } else null,
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        CellInfoWcdmaEcnoStringIndicatorExtractor()
                                    } else null
                            ),
                            WcdmaEcnoValidator()
                    )
            )
        } else {
            // Below API 18 no WCDMA CellInfo processors are set up.
            CellInfoWcdmaRadioSourceExtractor()
        }
    }

    /**
     * Builds the LTE CellInfo extractor, which is empty below API 17. From 17 the CID, TAC,
     * served-quality, CQI, SNR, PCI, eNodeB, converted-CID, timing-advance and distance processors
     * always exist. EARFCN and band need API 24. String MCC/MNC, operator name and bandwidth need
     * 28, while 24 to 27 use converted MCC/MNC and 17 to 23 get null for them. RSSI and served
     * signal need 29.
     */
    private fun getCellInfoLteSourceExtractor(reflectionFactory: ReflectionFactory):
            CellInfoLteRadioSourceExtractor {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // This uses the same deferred-assignment pattern as the GSM getter: each of these
            // eight must be given a value on every path through the nested branches, null
            // included.
            val earfcnRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>?
            val bandRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, Int?, Band?>?
            val mccRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, *, String?>?
            val mncRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, *, String?>?
            val bandwithRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>?
            val rssiDbmRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>?
            val servedSignalRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, Int?, Int?>?
            val alphaRadioSourceProcessor: RadioKpiProcessor<CellInfoLte, CharSequence?, String?>?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // EARFCN is validated as extracted. Band is turned from the extractor's Int into a
                // Band by LteCellInfoBandConverter before BandValidator checks it, matching the
                // Int?-to-Band? type declared above.
                earfcnRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoLteEarfcnIndicatorExtractor(),
                        EarfcnValidator()
                )
                bandRadioSourceProcessor = RadioKpiProcessor(
                        CellInfoLteBandIndicatorExtractor(),
                        LteCellInfoBandConverter(),
                        BandValidator()
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    // From API 28 MCC, MNC, operator name and bandwidth are all added together.
                    // RSSI and served signal need the additional API 29 check below.
                    mccRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteMccStringIndicatorExtractor(),
                            AutoStringValidator()
                    )
                    mncRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteMncStringIndicatorExtractor(),
                            AutoStringValidator()
                    )
                    alphaRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteOperatorAlphaLongIndicatorExtractor(),
                            CharSequenceToStringConverter(),
                            AutoStringValidator()
                    )
                    bandwithRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteBandwidthIndicatorExtractor(),
                            BandwidthValidator()
                    )
                    // On API 28 this branch is skipped, so RSSI and served signal stay null even
                    // though the other P-or-later indicators are present.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // RSSI is validated raw by LteRssiDbmValidator.
                        rssiDbmRadioSourceProcessor = RadioKpiProcessor(
                                CellInfoLteRssiDbmIndicatorExtractor(),
                                LteRssiDbmValidator()
                        )
                        // The served signal passes through LteCellInfoServedSignalConverter before
                        // RsrpValidator checks it.
                        servedSignalRadioSourceProcessor = RadioKpiProcessor(
                                CellInfoLteServedSignalIndicatorExtractor(),
                                LteCellInfoServedSignalConverter(),
                                RsrpValidator()
                        )
                    } else {
                        // API 28 exactly: no RSSI or served-signal processors.
                        rssiDbmRadioSourceProcessor = null
                        servedSignalRadioSourceProcessor = null
                    }
                } else {
                    // API 24 to 27: MCC and MNC come from non-string extractors converted by
                    // LteRadioMccConverter and LteRadioMncConverter.
                    mccRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteMccIndicatorExtractor(),
                            LteRadioMccConverter(),
                            AutoStringValidator()
                    )
                    mncRadioSourceProcessor = RadioKpiProcessor(
                            CellInfoLteMncIndicatorExtractor(),
                            LteRadioMncConverter(),
                            AutoStringValidator()
                    )
                    // The four indicators that need API 28 or later are null on 24 to 27.
                    alphaRadioSourceProcessor = null
                    bandwithRadioSourceProcessor = null
                    rssiDbmRadioSourceProcessor = null
                    servedSignalRadioSourceProcessor = null
                }

            } else {
                // API 17 to 23: all eight optional LTE processors are null, leaving only the ones
                // created unconditionally further down.
                earfcnRadioSourceProcessor = null
                bandRadioSourceProcessor = null
                mccRadioSourceProcessor = null
                mncRadioSourceProcessor = null
                alphaRadioSourceProcessor = null
                bandwithRadioSourceProcessor = null
                servedSignalRadioSourceProcessor = null
                rssiDbmRadioSourceProcessor = null
            }

            // One reflection helper for CellSignalStrengthLte is shared by the served-quality, CQI
            // and SNR reflection extractors below. It is requested only when the API 17 branch is
            // taken.
            val helper = reflectionFactory.getReflectionHelper(CellSignalStrengthLte::class.java)

            // This processor is built ahead of the constructor call and passed in the thirteenth
            // position. It converts the CID extractor's value with LteCid4GConverter, whereas the
            // fourth argument passes the unconverted CID to Cid4GValidator. The twelfth argument
            // derives another value from the same CID through LteENodeBConverter.
            val cidRadioSourceProcessor = RadioKpiProcessor(
                    CellInfoLteCidIndicatorExtractor(), LteCid4GConverter(), Cid4GValidator()
            )
            // The API extractor is included only from API 26 and comes first; the reflection
            // extractor is always present. listOfNotNull removes the absent entry, so the list has
            // 2 entries on API 26 and above and 1 below. The converter list, built with
            // Collections.nCopies from this size at the call, has matching length either way, for
            // example [conv, conv] on API 26 and [conv] on API 25.
            val servedQualityIndicators = listOfNotNull(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CellInfoLteServedQualityIndicatorExtractor()
                    } else null,
                    CellInfoLteServedQualityReflectionIndicatorExtractor(helper)
            )
            // The arguments are positional: alpha, MCC, MNC, CID, TAC, RSSI, served signal, served
            // quality, CQI, SNR, PCI, eNodeB, converted CID, timing advance, EARFCN, bandwidth,
            // distance, band. The nullable entries are the eight declared at the top of this
            // branch.
            return CellInfoLteRadioSourceExtractor(
                    alphaRadioSourceProcessor,
                    mccRadioSourceProcessor,
                    mncRadioSourceProcessor,
                    RadioKpiProcessor(
                            CellInfoLteCidIndicatorExtractor(),
                            Cid4GValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoLteTacIndicatorExtractor(),
                            TacValidator()
                    ),
                    rssiDbmRadioSourceProcessor,
                    servedSignalRadioSourceProcessor,
                    RadioKpiProcessor(
                            servedQualityIndicators,
                            Collections.nCopies(servedQualityIndicators.size, LteCellInfoServedQualityConverter()),
                            RsrqValidator()
                    ),
                    RadioKpiProcessor(
                            listOfNotNull(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // CQI follows the served-quality shape: the API extractor
                                        // first on API 26 and above, then the reflection
                                        // extractor, which is always present. No converter list is
                                        // passed, so list length does not need matching.
                                        CellInfoLteCqiIndicatorExtractor()
                                    } else null,
                                    CellInfoLteCqiReflectionIndicatorExtractor(helper)
                            ),
                            CqiValidator()
                    ),
                    RadioKpiProcessor(
                            listOfNotNull(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // SNR uses the same two-extractor arrangement as CQI,
                                        // validated raw by SnrValidator.
                                        CellInfoLteSnrIndicatorExtractor()
                                    } else null,
                                    CellInfoLteSnrReflectionIndicatorExtractor(helper)
                            ),
                            SnrValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoLtePciIndicatorExtractor(),
                            PciValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoLteCidIndicatorExtractor(),
                            LteENodeBConverter(),
                            AutoIntegerValidator()
                    ),
                    cidRadioSourceProcessor,
                    RadioKpiProcessor(
                            CellInfoLteTimingAdvanceIndicatorExtractor(),
                            TimingAdvanceValidator()
                    ),
                    earfcnRadioSourceProcessor,
                    bandwithRadioSourceProcessor,
                    RadioKpiProcessor(
                            CellInfoLteDistanceFromCellIndicatorExtractor(),
                            LteCellInfoDistanceFromCellConverter(),
                            DistanceFromCellValidator()
                    ),
                    bandRadioSourceProcessor
            )
        } else {
            // Below API 17 no LTE CellInfo processors are set up.
            return CellInfoLteRadioSourceExtractor()
        }
    }

    /**
     * TD-SCDMA CellInfo indicators are either all built, from API 29, or not at all. Only CID uses
     * a technology converter, and the operator name goes through CharSequenceToStringConverter.
     * The rest are validated as extracted.
     */
    private fun getCellInfoTdscdmaSourceExtractor(): CellInfoTdscdmaRadioSourceExtractor {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CellInfoTdscdmaRadioSourceExtractor(
                    RadioKpiProcessor(
                            CellInfoTdscdmaOperatorAlphaLongIndicatorExtractor(),
                            CharSequenceToStringConverter(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaMccStringIndicatorExtractor(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaMncStringIndicatorExtractor(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaCidIndicatorExtractor(),
                            TdscdmaCidConverter(),
                            TdscdmaCidValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaLacIndicatorExtractor(),
                            TdscdmaLacValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaCpidIndicatorExtractor(),
                            TdscdmaCpidValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaUarfcnIndicatorExtractor(),
                            TdscdmaUarfcnValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaAsuLevelIndicatorExtractor(),
                            TdscdmaAsuLevelValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaDbmIndicatorExtractor(),
                            TdscdmaDbmValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaLevelIndicatorExtractor(),
                            TdscdmaLevelValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoTdscdmaRscpIndicatorExtractor(),
                            TdscdmaRscpValidator()
                    )
            )
        } else {
            // Below API 29 the TD-SCDMA extractor has no processors.
            CellInfoTdscdmaRadioSourceExtractor()
        }
    }

    /**
     * GSM CellLocation: the CID is converted by GsmCidConverter before validation, and the LAC is
     * validated as read.
     */
    private fun getCellLocationGsmSourceExtractor(): CellLocationGsmRadioSourceExtractor {
        return CellLocationGsmRadioSourceExtractor(
                RadioKpiProcessor(CellLocationCidIndicatorExtractor(), GsmCidConverter(), CidValidator()),
                RadioKpiProcessor(CellLocationLacIndicatorExtractor(), LacValidator())
        )
    }

    /**
     * WCDMA CellLocation reads the same CID twice, once through WcdmaCidConverter for the cell id
     * and once through WcdmaRncConverter for the RNC. This mirrors the WCDMA CellInfo setup. PSC
     * is read and validated directly.
     */
    private fun getCellLocationWcdmaSourceExtractor(): CellLocationWcdmaRadioSourceExtractor {
        return CellLocationWcdmaRadioSourceExtractor(
                RadioKpiProcessor(
                        CellLocationCidIndicatorExtractor(),
                        WcdmaCidConverter(),
                        CidValidator()
                ),
                RadioKpiProcessor(
                        CellLocationLacIndicatorExtractor(),
                        LacValidator()
                ),
                RadioKpiProcessor(
                        CellLocationPscIndicatorExtractor(),
                        PscValidator()
                ),
                RadioKpiProcessor(
                        CellLocationCidIndicatorExtractor(),
                        WcdmaRncConverter(),
                        RncValidator()
                )
        )
    }

    /**
     * LTE CellLocation reuses the generic CID and LAC extractors. The LAC extractor's value is
     * validated as a TAC by TacValidator. The CID extractor feeds three processors: raw with
     * Cid4GValidator, through LteENodeBConverter with AutoIntegerValidator, and through
     * LteCid4GConverter with Cid4GValidator.
     */
    private fun getCellLocationLteSourceExtractor(): CellLocationLteRadioSourceExtractor {
        return CellLocationLteRadioSourceExtractor(
                RadioKpiProcessor(
                        CellLocationCidIndicatorExtractor(),
                        Cid4GValidator()
                ),
                RadioKpiProcessor(
                        CellLocationLacIndicatorExtractor(),
                        TacValidator()
                ),
                RadioKpiProcessor(
                        CellLocationCidIndicatorExtractor(),
                        LteENodeBConverter(),
                        AutoIntegerValidator()
                ),
                RadioKpiProcessor(
                        CellLocationCidIndicatorExtractor(),
                        LteCid4GConverter(),
                        Cid4GValidator()
                )
        )
    }

    /**
     * GSM SignalStrength has no API-level branches.
     */
    private fun getSignalStrengthGsmSourceExtractor(): SignalStrengthGsmRadioSourceExtractor {
        // The converter comes from ExceptionExtractorFactory rather than being constructed
        // directly. The extractor and validator are plain instances.
        val rssiDbmRadioSourceProcessor = RadioKpiProcessor(
                SignalStrengthGsmRssiDbmIndicatorExtractor(),
                ExceptionExtractorFactory.getSignalStrengthGsmRssiDbmIndicatorConverter(),
                GsmRssiDbmValidator()
        )
        // The same processor instance is passed for both constructor arguments, so both receive an
        // identical extract-convert-validate chain.
        return SignalStrengthGsmRadioSourceExtractor(
                rssiDbmRadioSourceProcessor,
                rssiDbmRadioSourceProcessor
        )
    }

    /**
     * Expression-bodied with an inferred type; both branches produce
     * SignalStrengthNrRadioSourceExtractor. From API 29 it carries SS-RSRP, SS-RSRQ and SS-SINR
     * processors checked by the NR SS validators, with no converters. Below 29 it is empty. init
     * builds it once and gives it to both processors.
     */
    private fun getSignalStrengthNrRadioSourceExtractor() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SignalStrengthNrRadioSourceExtractor(
                        RadioKpiProcessor(
                                SignalStrengthNrRsrpExtractor(),
                                NrSsRsrpValidator()
                        ),
                        RadioKpiProcessor(
                                SignalStrengthNrRsrqExtractor(),
                                NrSsRsrqValidator()
                        ),
                        RadioKpiProcessor(
                                SignalStrengthNrSinrExtractor(),
                                NrSsSinrValidator()
                        )
                )
            } else {
                SignalStrengthNrRadioSourceExtractor()
            }

    /**
     * Builds the WCDMA SignalStrength extractor without API-level branches. The RSSI extractor,
     * converter and validator all come from ExceptionExtractorFactory, and that one processor is
     * passed for both of the first two arguments.
     */
    private fun getSignalStrengthWcdmaSourceExtractor(reflectionFactory: ReflectionFactory):
            SignalStrengthWcdmaRadioSourceExtractor {
        // Reflection helper over android.telephony.SignalStrength, used by the two Ec/Io
        // reflection extractors below.
        val helper = reflectionFactory.getReflectionHelper(SignalStrength::class.java)
        val rssiDbmRadioSourceProcessor = RadioKpiProcessor(
                ExceptionExtractorFactory.getSignalStrengthWcdmaRssiDbmIndicatorExtractor(),
                ExceptionExtractorFactory.getSignalStrengthWcdmaRssiDbmIndicatorConverter(),
                ExceptionExtractorFactory.getSignalStrengthWcdmaRssiDbmValidator()
        )
        // The list order is WCDMA Ec/Io by reflection, then CDMA Ec/Io by reflection, then the
        // factory's string extractor. listOfNotNull drops any null entry, and nCopies at the call
        // sizes the converter list from what remains. With all three present there are three
        // references to a single WcdmaServedQualityConverter instance.
        val servedQualityIndicators = listOfNotNull(
                SignalStrengthWcdmaServedQualityWcdmaEcioIndicatorExtractor(helper),
                SignalStrengthWcdmaServedQualityCdmaEcioIndicatorExtractor(helper),
                ExceptionExtractorFactory.getSignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor()
        )
        return SignalStrengthWcdmaRadioSourceExtractor(
                rssiDbmRadioSourceProcessor,
                rssiDbmRadioSourceProcessor,
                RadioKpiProcessor(
                        servedQualityIndicators,
                        Collections.nCopies(servedQualityIndicators.size, WcdmaServedQualityConverter()),
                        WcdmaServedQualityValidator()
                )
        )
    }

    /**
     * Builds the LTE SignalStrength extractor. Reflection-based extractors are included only up to
     * API 28, the typed SNR extractor only from 29, and every list ends with a string extractor
     * from ExceptionExtractorFactory.
     */
    private fun getSignalStrengthLteSourceExtractor(reflectionFactory: ReflectionFactory):
            SignalStrengthLteRadioSourceExtractor {
        // Shared by the RSSI, TCT RSSI, served-signal, served-quality, CQI and SNR reflection
        // extractors below.
        val helper = reflectionFactory.getReflectionHelper(SignalStrength::class.java)
        // Served quality: on API 28 and below the list is the reflection extractor followed by the
        // factory entry, so nCopies gives two LteServedQualityConverter references. From API 29
        // only the factory entry can remain, giving one. listOfNotNull drops the factory entry if
        // it is null.
        val servedQualityIndicators = listOfNotNull(
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    SignalStrengthLteServedQualityReflectionIndicatorExtractor(helper)
                } else null,
                ExceptionExtractorFactory.getSignalStrengthLteServedQualityStringIndicatorExtractor()
        )
        // SignalStrengthGsmRssiDbmIndicatorExtractor is always first, the LTE reflection extractor
        // follows up to API 28, and the factory string extractor comes last. Each is paired by
        // position with the same LteServedSignalConverter through nCopies, so on API 28 there are
        // three converters and on API 29 at most two.
        val servedSignalIndicators = listOfNotNull(
                SignalStrengthGsmRssiDbmIndicatorExtractor(),
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    SignalStrengthLteServedSignalReflectionIndicatorExtractor(helper)
                } else null,
                ExceptionExtractorFactory.getSignalStrengthLteServedSignalStringIndicatorExtractor()
        )
        // The API 29 check and the API 28 check cover complementary ranges, so exactly one of the
        // two typed SNR extractors is present on any device, followed by the factory entry. Each
        // gets an LteSignalStrengthSnrConverter through nCopies.
        val snrIndicators = listOfNotNull(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SignalStrengthLteSnrIndicatorExtractor()
                } else null,
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    SignalStrengthLteSnrReflectionIndicatorExtractor(helper)
                } else null,
                ExceptionExtractorFactory.getSignalStrengthLteSnrStringIndicatorExtractor()
        )
        // The five processors, in order, cover RSSI, served signal checked by RsrpValidator,
        // served quality checked by RsrqValidator, CQI, and SNR. RSSI and CQI take no converter
        // lists, so their extractors' values go straight to the validators.
        return SignalStrengthLteRadioSourceExtractor(
                RadioKpiProcessor(
                        mutableListOf<IndicatorExtractor<SignalStrength, Int>>(
                                SignalStrengthLteRssiDbmReflectionIndicatorExtractor(helper)
                        ).apply {
                            // The TCT reflection extractor is appended after the generic
                            // reflection one only up to API 28. The factory string extractor is
                            // always added last, so from API 29 the RSSI list holds the generic
                            // reflection extractor and the factory entry.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                add(SignalStrengthLteRssiDbmTCTReflectionIndicatorExtractor(helper))
                            }
                            add(ExceptionExtractorFactory.getSignalStrengthLteRssiDbmStringIndicatorExtractor())
                        },
                        LteRssiDbmValidator()
                ),
                RadioKpiProcessor(
                        servedSignalIndicators,
                        Collections.nCopies(servedSignalIndicators.size, LteServedSignalConverter()),
                        RsrpValidator()
                ),
                RadioKpiProcessor(
                        servedQualityIndicators,
                        Collections.nCopies(servedQualityIndicators.size, LteServedQualityConverter()),
                        RsrqValidator()
                ),
                RadioKpiProcessor(
                        mutableListOf<IndicatorExtractor<SignalStrength, Int>>().apply {
                            // CQI: up to API 28 the reflection extractor comes first; from API 29
                            // the list holds only the factory string extractor.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                add(SignalStrengthLteCqiReflectionIndicatorExtractor(helper))
                            }
                            add(ExceptionExtractorFactory.getSignalStrengthLteCqiStringIndicatorExtractor())
                        },
                        CqiValidator()
                ),
                RadioKpiProcessor(
                        snrIndicators,
                        Collections.nCopies(snrIndicators.size, LteSignalStrengthSnrConverter()),
                        SnrValidator()
                )
        )
    }

    /**
     * NR CellInfo from API 29 uses thirteen processors. Only the operator name is converted, from
     * CharSequence to String. MCC and MNC use the NR extractors directly with AutoStringValidator,
     * and every identifier and signal value has its own NR validator. Below 29 the extractor is
     * empty.
     */
    private fun getCellInfoNrSourceExtractor(): CellInfoNrRadioSourceExtractor {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CellInfoNrRadioSourceExtractor(
                    RadioKpiProcessor(
                            CellInfoNrOperatorAlphaLongIndicatorExtractor(),
                            CharSequenceToStringConverter(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrMccIndicatorExtractor(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrMncIndicatorExtractor(),
                            AutoStringValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrNciIndicatorExtractor(),
                            NrNciValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrTacIndicatorExtractor(),
                            NrTacValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrPciIndicatorExtractor(),
                            NrPciValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrArfcnIndicatorExtractor(),
                            NrNrarfcnValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrCsiRsrpIndicatorExtractor(),
                            NrCsiRsrpValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrCsiRsrqIndicatorExtractor(),
                            NrCsiRsrqValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrCsiSinrIndicatorExtractor(),
                            NrCsiSinrValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrSsRsrpIndicatorExtractor(),
                            NrSsRsrpValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrSsRsrqIndicatorExtractor(),
                            NrSsRsrqValidator()
                    ),
                    RadioKpiProcessor(
                            CellInfoNrSsSinrIndicatorExtractor(),
                            NrSsSinrValidator()
                    )
            )
        } else {
            CellInfoNrRadioSourceExtractor()
        }
    }

    /**
     * MCC and MNC are read through TelephonyManager and converted by RadioMccConverter and
     * RadioMncConverter, with no API-level check, rather than by the per-technology converters
     * used in the CellInfo getters.
     */
    private fun getTelephonyManagerSourceExtractor(): TelephonyManagerRadioSourceExtractor {
        return TelephonyManagerRadioSourceExtractor(
                RadioKpiProcessor(
                        TelephonyManagerMccIndicatorExtractor(),
                        RadioMccConverter(),
                        AutoStringValidator()
                ),
                RadioKpiProcessor(
                        TelephonyManagerMncIndicatorExtractor(),
                        RadioMncConverter(),
                        AutoStringValidator()
                )
        )
    }

    /**
     * Operator name from the service state, passed unconverted to AutoStringValidator. init calls
     * this once and gives the resulting instance to both processors.
     */
    private fun getServiceStateRadioSourceExtractor(): ServiceStateRadioSourceExtractor {
        return ServiceStateRadioSourceExtractor(
                RadioKpiProcessor(
                        OperatorNameIndicatorExtractor(),
                        AutoStringValidator()
                )
        )

    }
}
