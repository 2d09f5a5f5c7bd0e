/*
 * Validator that lets any String through.
 */
package com.v3d.android.library.radio.radio.processing.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * Accepts every string.
 */
class AutoStringValidator<S> : IndicatorValidator<S, String> {
    /**
     * Returns true for every input, empty text included.
     */
    override fun isValid(value: String, source: S?): Boolean = true
}
