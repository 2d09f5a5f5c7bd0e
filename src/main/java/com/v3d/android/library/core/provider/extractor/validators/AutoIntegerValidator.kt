/*
 * A pass-through validator: with it, a KpiProcessor keeps the first non-null Int it converts,
 * whatever the source.
 */
package com.v3d.android.library.core.provider.extractor.validators

import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorValidator

/**
 * Accepts every integer value.
 */
class AutoIntegerValidator<S> : IndicatorValidator<S, Int> {
    override fun isValid(value: Int, source: S?): Boolean = true
}
