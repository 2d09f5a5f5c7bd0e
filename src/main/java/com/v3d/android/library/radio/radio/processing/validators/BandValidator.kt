/*
 * Validator for Band values that never rejects anything.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator
import com.v3d.android.library.radio.radio.model.Band

/**
 * Accepts every known [Band]; unknown channels were already dropped by the converter.
 */
class BandValidator<S> : IndicatorValidator<S, Band> {
    /**
     * Always true, so every Band the converter yields is kept, whatever the source.
     */
    override fun isValid(value: Band, source: S?): Boolean = true
}
