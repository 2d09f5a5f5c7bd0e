/*
 * Reads the lac from the GsmCellLocation object that the platform uses for GSM, UMTS and LTE
 * alike.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons

import android.telephony.gsm.GsmCellLocation

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Lac of a GSM, UMTS or LTE cell location (for LTE the cell id and the TAC), -1 when unknown.
 */
internal class CellLocationLacIndicatorExtractor : IndicatorExtractor<GsmCellLocation, Int> {
    /**
     * The getter returns a primitive, so an unknown value arrives as -1 and never as null.
     */
    override fun extract(source: GsmCellLocation): Int? = source.lac
}
