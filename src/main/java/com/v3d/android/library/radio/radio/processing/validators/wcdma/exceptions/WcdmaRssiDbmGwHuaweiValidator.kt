package com.v3d.android.library.radio.radio.processing.validators.wcdma.exceptions

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * [WcdmaRssiDbmGwHuaweiValidator] validate the GW RSSI in the range [minRssi] - [MAX_RSRP].
 */
open class WcdmaRssiDbmGwHuaweiValidator<S> : IndicatorValidator<S, Int> {

    /**
     * [minRssi] minimum RSSI expected, -113dBm.
     */
    protected val minRssi = -113

    /**
     * Inclusive: -113 and -44 pass. Subclasses reuse minRssi as their lower bound and may delegate
     * here.
     */
    override fun isValid(rssi: Int, source: S?): Boolean {
        return rssi in minRssi..MAX_RSRP
    }

    companion object {
        private const val MAX_RSRP = -44
    }
}
