/*
 * Exposes the LTE distance-from-cell indicator as the raw timing advance, inherited unchanged from
 * CellInfoLteTimingAdvanceIndicatorExtractor.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.lte

import android.os.Build

import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class CellInfoLteDistanceFromCellIndicatorExtractor :
    CellInfoLteTimingAdvanceIndicatorExtractor()
