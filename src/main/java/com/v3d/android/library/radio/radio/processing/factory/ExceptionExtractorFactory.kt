/*
 * Picks, for each radio indicator, which validator, converter or extractor implementation to use,
 * based on the device's manufacturer and model strings. Each public no-argument getter reads
 * Build.MANUFACTURER and/or Build.MODEL and passes them to a @VisibleForTesting overload, so tests
 * can supply any strings instead. Each overload runs a Kotlin when in which the first matching
 * predicate wins and the generic implementation is the fallback. A few overloads return null to
 * signal that no implementation applies. The private predicates at the bottom do all the string
 * matching, and each treats a null manufacturer or model as no match.
 */
package com.v3d.android.library.radio.radio.processing.factory

import android.os.Build
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.SignalStrength

import androidx.annotation.VisibleForTesting

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.radio.processing.converters.gsm.GsmRssiDbmConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.LteRssiDbmConverter
import com.v3d.android.library.radio.radio.processing.converters.lte.exceptions.LteRssiDbmS7Converter
import com.v3d.android.library.radio.radio.processing.converters.wcdma.WcdmaRssiDbmConverter
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons.SignalStrengthIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteCqiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteRssiDbmStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteServedQualityStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteServedSignalStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.SignalStrengthLteSnrStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteCqiGwHuaweiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteRssiDbmGwHuaweiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteRssiDbmSamsungS8StringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteServedQualityGwHuaweiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteServedSignalGwHuaweiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.lte.exceptions.SignalStrengthLteSnrGwHuaweiStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaCdmaDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaRssiDbmIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaServedQualityCdmaEcioSonyM5DualStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma.SignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor
import com.v3d.android.library.radio.radio.processing.validators.gsm.GsmRssiDbmValidator
import com.v3d.android.library.radio.radio.processing.validators.gsm.GsmServedSignalValidator
import com.v3d.android.library.radio.radio.processing.validators.gsm.exceptions.GsmRssiDbmSamsungValidator
import com.v3d.android.library.radio.radio.processing.validators.gsm.exceptions.GsmServedSignalSamsungValidator
import com.v3d.android.library.radio.radio.processing.validators.wcdma.WcdmaRssiDbmValidator
import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmGwHuaweiValidator
import com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions.WcdmaRssiDbmS7Validator

import java.util.Locale

/**
 * Declared as a Kotlin object, so callers reach these factory methods as
 * ExceptionExtractorFactory.getX() with no instance or setup.
 */
object ExceptionExtractorFactory {

    // ---------- GSM ----------

    fun getCellInfoGsmServedSignalValidator() =
            getCellInfoGsmServedSignalValidator(Build.MANUFACTURER, Build.MODEL)

    fun getCellInfoGsmRssiValidator() =
            getCellInfoGsmRssiValidator(Build.MANUFACTURER, Build.MODEL)

    /**
     * The manufacturer argument is accepted, but only the model decides. Any model whose lowercase
     * form contains "sm-", for example "SM-A515F", gets GsmServedSignalSamsungValidator.
     */
    @VisibleForTesting
    fun getCellInfoGsmServedSignalValidator(manufacturer: String?, model: String?): IndicatorValidator<CellInfoGsm, Int> {
        return when {
            isSamsung(model) -> GsmServedSignalSamsungValidator()
            else -> GsmServedSignalValidator()
        }
    }

    /**
     * This uses the same model-only isSamsung test as the served-signal overload, so both GSM
     * validators switch together for a given model.
     */
    @VisibleForTesting
    fun getCellInfoGsmRssiValidator(manufacturer: String?, model: String?): IndicatorValidator<CellInfoGsm, Int> {
        return when {
            isSamsung(model) -> GsmRssiDbmSamsungValidator()
            else -> GsmRssiDbmValidator()
        }
    }


    // ---------- WCDMA ----------

    fun getCellInfoWcdmaRssiDbmValidator() =
            getCellInfoWcdmaRssiDbmValidator(Build.MANUFACTURER, Build.MODEL)


    fun getCellInfoWcdmaServedSignalValidator() =
            getCellInfoWcdmaRssiDbmValidator(Build.MANUFACTURER, Build.MODEL)

    /**
     * Branch order matters because isHuaweiDevice is tested before isSamsungS7. A manufacturer
     * containing "huawei" with a model such as "SM-G930F" still gets
     * WcdmaRssiDbmGwHuaweiValidator. Null or unmatched strings fall through to
     * WcdmaRssiDbmValidator.
     */
    @VisibleForTesting
    fun getCellInfoWcdmaRssiDbmValidator(manufacturer: String?, model: String?): IndicatorValidator<CellInfoWcdma, Int> {
        return when {
            isHuaweiDevice(manufacturer) -> WcdmaRssiDbmGwHuaweiValidator()
            isSamsungS7(model) -> WcdmaRssiDbmS7Validator()
            else -> WcdmaRssiDbmValidator()
        }
    }


    // ---------- LTE ----------

    fun getLteRssiDbmConverter() =
            getLteRssiDbmConverter(Build.MODEL)

    /**
     * Only the model is consulted. "SM-G935F" lowercases to "sm-g935f", contains "sm-g93" and
     * selects LteRssiDbmS7Converter, which the declared return type shows is assignable to
     * LteRssiDbmConverter.
     */
    @VisibleForTesting
    fun getLteRssiDbmConverter(model: String?): LteRssiDbmConverter<CellInfoLte> {
        return when {
            isSamsungS7(model) -> LteRssiDbmS7Converter()
            else -> LteRssiDbmConverter()
        }
    }


    /** HUAWEI EXCEPTIONS */

    fun getSignalStrengthGsmRssiDbmIndicatorConverter() =
            getSignalStrengthGsmRssiDbmIndicatorConverter(Build.MANUFACTURER)

    /**
     * Returns null when isHuaweiDevice matches. For example, "HUAWEI" lowercases to "huawei" and
     * yields no converter, while any other or null manufacturer gets GsmRssiDbmConverter.
     */
    @VisibleForTesting
    fun getSignalStrengthGsmRssiDbmIndicatorConverter(manufacturer: String?): IndicatorConverter<SignalStrength, Int, Int>? {
        when {
            isHuaweiDevice(manufacturer) -> return null
            else -> return GsmRssiDbmConverter()
        }
    }

    fun getSignalStrengthWcdmaRssiDbmIndicatorExtractor() =
            getSignalStrengthWcdmaRssiDbmIndicatorExtractor(Build.MANUFACTURER)

    /**
     * On matching manufacturers this swaps in a different kind of extractor,
     * SignalStrengthWcdmaCdmaDbmIndicatorExtractor, rather than a variant of the RSSI extractor.
     */
    @VisibleForTesting
    fun getSignalStrengthWcdmaRssiDbmIndicatorExtractor(manufacturer: String?): IndicatorExtractor<SignalStrength, Int> {
        when {
            isHuaweiDevice(manufacturer) -> return SignalStrengthWcdmaCdmaDbmIndicatorExtractor()
            else -> return SignalStrengthWcdmaRssiDbmIndicatorExtractor()
        }
    }

    fun getSignalStrengthWcdmaRssiDbmIndicatorConverter() =
            getSignalStrengthWcdmaRssiDbmIndicatorConverter(Build.MANUFACTURER)

    /**
     * Null here coincides with the extractor overload above switching to
     * SignalStrengthWcdmaCdmaDbmIndicatorExtractor, since both branch on the same isHuaweiDevice
     * test.
     */
    @VisibleForTesting
    fun getSignalStrengthWcdmaRssiDbmIndicatorConverter(manufacturer: String?): IndicatorConverter<SignalStrength, Int, Int>? {
        when {
            isHuaweiDevice(manufacturer) -> return null
            else -> return WcdmaRssiDbmConverter()
        }
    }

    fun getSignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor() =
            getSignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor(Build.MANUFACTURER, Build.MODEL)

    /**
     * Returns an extractor only for the two model matches and null for every other device, so this
     * indicator is opt-in rather than defaulted. isSonyXperiaXZ is checked first.
     */
    @VisibleForTesting
    fun getSignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor(
            manufacturer: String?,
            model: String?): SignalStrengthIndicatorExtractor<Int>? {
        return when {
            isSonyXperiaXZ(manufacturer, model) ->
                    SignalStrengthWcdmaServedQualityCdmaEcioStringIndicatorExtractor()

            isSonyM5Dual(manufacturer, model) ->
                    SignalStrengthWcdmaServedQualityCdmaEcioSonyM5DualStringIndicatorExtractor()

            else -> null
        }
    }



    fun getSignalStrengthWcdmaRssiDbmValidator() =
            getSignalStrengthWcdmaRssiDbmValidator(Build.MANUFACTURER, Build.MODEL)

    /**
     * Makes the same choice as getCellInfoWcdmaRssiDbmValidator, but typed for SignalStrength. The
     * return types show that WcdmaRssiDbmGwHuaweiValidator, WcdmaRssiDbmS7Validator and
     * WcdmaRssiDbmValidator can each serve as validators for both CellInfoWcdma and
     * SignalStrength.
     */
    @VisibleForTesting
    fun getSignalStrengthWcdmaRssiDbmValidator(manufacturer: String?, model: String?): IndicatorValidator<SignalStrength, Int> {
        return when {
            isHuaweiDevice(manufacturer) -> WcdmaRssiDbmGwHuaweiValidator()
            isSamsungS7(model) -> WcdmaRssiDbmS7Validator()
            else -> WcdmaRssiDbmValidator()
        }
    }

    fun getSignalStrengthLteRssiDbmStringIndicatorExtractor() =
            getSignalStrengthLteRssiDbmStringIndicatorExtractor(Build.MANUFACTURER, Build.MODEL)

    /**
     * The isHuaweiDevice test runs first. Otherwise a model such as "SM-G965F" lowercases to
     * contain "sm-g96" and gets SignalStrengthLteRssiDbmSamsungS8StringIndicatorExtractor.
     * "SM-G930F", which matches isSamsungS7, falls through to the default here.
     */
    @VisibleForTesting
    fun getSignalStrengthLteRssiDbmStringIndicatorExtractor(manufacturer: String?, model: String?): SignalStrengthIndicatorExtractor<Int> {
        return when {
            isHuaweiDevice(manufacturer) -> SignalStrengthLteRssiDbmGwHuaweiStringIndicatorExtractor()
            isSamsungS8orS9(model) -> SignalStrengthLteRssiDbmSamsungS8StringIndicatorExtractor()
            else -> SignalStrengthLteRssiDbmStringIndicatorExtractor()
        }
    }

    fun getSignalStrengthLteServedSignalStringIndicatorExtractor() =
            getSignalStrengthLteServedSignalStringIndicatorExtractor(Build.MANUFACTURER)

    /**
     * This getter and the next two LTE getters share one shape. A manufacturer containing "huawei"
     * gets the GwHuawei variant, and anything else, including null, gets the default string
     * extractor.
     */
    @VisibleForTesting
    fun getSignalStrengthLteServedSignalStringIndicatorExtractor(manufacturer: String?): SignalStrengthIndicatorExtractor<Int> {
        return when {
            isHuaweiDevice(manufacturer) -> SignalStrengthLteServedSignalGwHuaweiStringIndicatorExtractor()
            else -> SignalStrengthLteServedSignalStringIndicatorExtractor()
        }
    }

    fun getSignalStrengthLteServedQualityStringIndicatorExtractor() =
            getSignalStrengthLteServedQualityStringIndicatorExtractor(Build.MANUFACTURER)

    @VisibleForTesting
    fun getSignalStrengthLteServedQualityStringIndicatorExtractor(manufacturer: String?): SignalStrengthIndicatorExtractor<Int> {
        return when {
            isHuaweiDevice(manufacturer) -> SignalStrengthLteServedQualityGwHuaweiStringIndicatorExtractor()
            else -> SignalStrengthLteServedQualityStringIndicatorExtractor()
        }
    }

    fun getSignalStrengthLteCqiStringIndicatorExtractor() =
            getSignalStrengthLteCqiStringIndicatorExtractor(Build.MANUFACTURER)

    /**
     * CQI follows the same manufacturer-only rule and never returns null.
     */
    @VisibleForTesting
    fun getSignalStrengthLteCqiStringIndicatorExtractor(manufacturer: String?): SignalStrengthIndicatorExtractor<Int> {
        return when {
            isHuaweiDevice(manufacturer) -> SignalStrengthLteCqiGwHuaweiStringIndicatorExtractor()
            else -> SignalStrengthLteCqiStringIndicatorExtractor()
        }
    }

    fun getSignalStrengthLteSnrStringIndicatorExtractor() =
            getSignalStrengthLteSnrStringIndicatorExtractor(Build.MANUFACTURER, Build.MODEL)


    /**
     * Returns null for models matching isSonyXperiaXZ, so no SNR extractor is supplied for them.
     * Manufacturers matching isHuaweiDevice get the GwHuawei variant, and all other devices get
     * the default.
     */
    @VisibleForTesting
    fun getSignalStrengthLteSnrStringIndicatorExtractor(manufacturer: String?, model: String?): SignalStrengthIndicatorExtractor<Int>? {
        return when {
            isSonyXperiaXZ(manufacturer, model) -> null
            isHuaweiDevice(manufacturer) -> SignalStrengthLteSnrGwHuaweiStringIndicatorExtractor()
            else -> SignalStrengthLteSnrStringIndicatorExtractor()
        }
    }



    /**
     * Does a case-insensitive substring match after lowercasing with the default locale, so
     * "HUAWEI" and "Huawei" both match. A null manufacturer short-circuits through ?. to the ?:
     * false fallback.
     */
    private fun isHuaweiDevice(manufacturer: String?) = manufacturer?.lowercase(Locale.getDefault())?.contains("huawei")
            ?: false

    /**
     * Matches "sm-" anywhere in the lowercased model, independent of the manufacturer; a null
     * model gives false.
     */
    private fun isSamsung(model: String?) =
            model?.lowercase(Locale.getDefault())?.contains("sm-") ?: false

    /**
     * The substring "sm-g93" covers every model code that starts with it, for example "SM-G930F"
     * and "SM-G935F". Such models also satisfy isSamsung, but only the GSM getters call isSamsung.
     */
    private fun isSamsungS7(model: String?) =
            model?.lowercase(Locale.getDefault())?.contains("sm-g93") ?: false

    /**
     * Lowercases once inside let and tests both prefixes on that same string. "SM-G950F" and
     * "SM-G965U" both give true, and a null model gives false through ?: false.
     */
    private fun isSamsungS8orS9(model: String?) =
            model?.lowercase(Locale.getDefault())?.let {
                it.contains("sm-g95") || it.contains("sm-g96")
            } ?: false


    /**
     * Unlike the helpers above, this compares the manufacturer with equals ignoring case, so
     * "Sony" matches but a longer name containing it does not. The model substring "F83" is
     * matched case-sensitively, without lowercasing, and == true turns a null from ?. into false.
     */
    private fun isSonyXperiaXZ(manufacturer: String?, model: String?) =
            manufacturer?.equals("SONY", true) == true &&  model?.contains("F83") == true

    /**
     * Follows the same rules as isSonyXperiaXZ, with the case-sensitive model substring "E5633",
     * so for example "E5633" matches but "e5633" does not.
     */
    private fun isSonyM5Dual(manufacturer: String?, model: String?) =
            manufacturer?.equals("SONY", true) == true && model?.contains("E5633") == true

}
