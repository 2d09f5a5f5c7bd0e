/*
 * Reads the registered operator's long name from a ServiceState for the indicator pipeline.
 */
package com.v3d.android.library.radio.radio.processing.extractors.celllocation.indicators.commons

import android.telephony.ServiceState

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor

/**
 * Long name of the registered operator from the service state.
 */
internal class OperatorNameIndicatorExtractor : IndicatorExtractor<ServiceState, String> {
    /**
     * The String is passed through unchanged, so a missing name is returned as null.
     */
    override fun extract(source: ServiceState): String? = source.operatorAlphaLong
}
