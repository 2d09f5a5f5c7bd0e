package com.v3d.android.library.radio.radio.processing.extractors.cellinfo.indicators.gsm

import android.os.Build

import androidx.annotation.RequiresApi

/**
 * The distance is derived from the timing advance, so the raw value is the same.
 */
@RequiresApi(Build.VERSION_CODES.O)
class CellInfoGsmDistanceFromCellIndicatorExtractor :
    CellInfoGsmTimingAdvanceIndicatorExtractor()
