/*
 * A single check that accepts or rejects a converted value; the source it gets may be null.
 */
package com.v3d.android.library.core.provider.extractor.abstracts

/**
 * Tells whether a value of type [O], read from a source of type [S], may be kept.
 */
interface IndicatorValidator<in S, in O> {

    fun isValid(value: O, source: S?): Boolean
}
