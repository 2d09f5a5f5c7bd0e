/*
 * Converter step that turns a raw SIM state code into a SimStatus through SimStatus.getSimStatus.
 */
package com.v3d.android.library.radio.sim.processing.converters

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorConverter
import com.v3d.android.library.radio.sim.SimStatus
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Maps a TelephonyManager SIM_STATE_* code to its [SimStatus].
 */
class SimStatusConverter : IndicatorConverter<TelephonyManagerWrapper, Int?, SimStatus> {
    /**
     * The result is nullable, and the source wrapper plays no part in the mapping.
     */
    override fun convert(initialValue: Int, source: TelephonyManagerWrapper): SimStatus? =
        SimStatus.getSimStatus(initialValue)
}
