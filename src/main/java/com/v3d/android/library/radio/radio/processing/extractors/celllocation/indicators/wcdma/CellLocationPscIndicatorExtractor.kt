/*
 * Reads the primary scrambling code from a GsmCellLocation, which the platform also uses for UMTS
 * cells.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.wcdma

import android.telephony.gsm.GsmCellLocation

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Primary scrambling code of a UMTS cell location, -1 when unknown.
 */
internal class CellLocationPscIndicatorExtractor : IndicatorExtractor<GsmCellLocation, Int> {
    /**
     * The getter returns a primitive, so an unknown value arrives as -1 and never as null.
     */
    override fun extract(source: GsmCellLocation): Int? = source.psc
}
